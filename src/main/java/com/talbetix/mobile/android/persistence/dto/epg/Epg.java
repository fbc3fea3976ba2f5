/*
 * Root of the XML programme guide: Simple XML maps each programme element directly under the tv
 * root to a TvShow and ignores unknown content, because strict is false.
 */
package com.talbetix.mobile.android.persistence.dto.epg;

import com.talbetix.mobile.android.engine.entities.TvShow;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "tv", strict = false)
public class Epg {

    @ElementList(inline = true)
    public List<TvShow> programme;

}
