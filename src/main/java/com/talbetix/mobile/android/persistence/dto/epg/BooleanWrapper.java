/*
 * Reads an optional option attribute from an XML element and treats it as a flag.
 */
package com.talbetix.mobile.android.persistence.dto.epg;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class BooleanWrapper {
	
	@Attribute(name = "option", required = false)
    private String option;
	
	/**
	 * True only for the exact string "1"; a missing attribute (null) or any other value gives
	 * false.
	 */
	public boolean getBooleanValue() {
		return "1".equals(option);
	}
	
}
