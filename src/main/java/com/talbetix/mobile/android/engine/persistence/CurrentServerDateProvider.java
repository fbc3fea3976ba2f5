/*
 * Declares one method that supplies the current date as a Date.
 */
package com.talbetix.mobile.android.engine.persistence;

import java.util.Date;

public interface CurrentServerDateProvider {

    Date getCurrentDate();

}
