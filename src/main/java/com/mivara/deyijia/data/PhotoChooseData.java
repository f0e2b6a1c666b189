/*
 * Represents one cell in a photo picker. A cell is either a photo with an id, file path, thumbnail
 * path and selected flag, or an add-button placeholder built by the boolean constructor. The
 * various constructors fill different subsets of these fields.
 */
package com.mivara.deyijia.data;

import java.io.Serializable;

public class PhotoChooseData implements Serializable {

    private static final long serialVersionUID = 3660494145937152061L;

    /**
     * Sets only isAddBtn, so photoID stays 0 and filePath stays null; as a result any two
     * add-button cells compare equal.
     */
    public PhotoChooseData(boolean addBtn) {
        isAddBtn = addBtn;
    }

    private int photoID;
    private String filePath;
    private String thumbPath;
    private boolean select;
    private boolean isAddBtn;

    public PhotoChooseData(int photoID, boolean select) {
        super();
        this.photoID = photoID;
        this.select = select;
    }

    public PhotoChooseData(int photoID, String filePath, String thumbPath) {
        this(photoID, filePath, thumbPath, false);
    }

    public PhotoChooseData(int photoID, String filePath, String thumbPath, boolean select) {
        super();
        this.photoID = photoID;
        this.filePath = filePath;
        this.thumbPath = thumbPath;
        this.select = select;
    }

    /**
     * A photo known only by its path starts selected, unlike the two-argument path constructor,
     * which takes the flag from its caller.
     */
    public PhotoChooseData(String filePath) {
        super();
        this.filePath = filePath;
        this.select = true;
    }

    public PhotoChooseData(String filePath, boolean select) {
        super();
        this.filePath = filePath;
        this.select = select;
    }


    /**
     * Two photos match when their ids are equal and their paths are both null or equal. For
     * example, id 0 with "/a.jpg" equals id 0 with "/a.jpg" but not id 5 with "/a.jpg".
     */
    @Override
    public boolean equals(Object o) {
        PhotoChooseData data = (PhotoChooseData) o;
        return this.photoID == data.getPhotoID()
                && (filePath == null ? data.getFilePath() == null : filePath.equals(data.getFilePath()));
    }


    public String getFilePath() {
        return filePath;
    }

    public int getPhotoID() {
        return photoID;
    }

    public boolean isSelect() {
        return select;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    @Override
    public String toString() {
        return "PhotoItem [photoID=" + photoID + ", select=" + select + "]";
    }


}
