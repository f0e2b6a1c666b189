/*
 * Serializable holder whose content list nests more instances of the same type, alongside share
 * link, icon, image lists and an int type.
 */
package com.mivara.deyijia.data;

import java.io.Serializable;
import java.util.List;

public class AKeyAppoData implements Serializable {
    private static final long serialVersionUID = -6197162210543753594L;
    public List<AKeyAppoData> content;
    public String shareWebLink;
    public String shareIcon;
    public List<String> images;
    public List<String> header_images;
    public String header_url;
    public int type;
}
