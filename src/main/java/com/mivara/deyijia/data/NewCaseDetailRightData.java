/*
 * Holds one entry of a side list: a title, the list position to scroll to, and a selection flag
 * that starts false.
 */
package com.mivara.deyijia.data;

public class NewCaseDetailRightData {
    public String title;
    public int scrollPosition;
    public boolean isSelected;

    public NewCaseDetailRightData(String title, int scrollPosition) {
        this.title = title;
        this.scrollPosition = scrollPosition;
    }
}
