/*
 * Wraps the push settings' followed items; the outer class keeps no state and only nests the
 * InfoItem bean, a serializable set of getters and setters over five int and string fields, where
 * getName reads infoItemName.
 */
package com.meltalia.news.huagong.model;

import java.io.Serializable;

/**
 * The push settings' data (get_infoitem_list): its followed items.
 */
public class PushInfoData implements Serializable {

    /**
     * A followed item of PushSettingNewActivity (infoitems[]). infoItemName = name; id is the
     * paging cursor.
     */
    public static class InfoItem implements Serializable {

        /**
         * Int fields such as this one read as 0 until their setter is called.
         */
        private int id;
        private int classId;
        private int isUsing;
        private int infoItemId;
        /**
         * getName returns this field, so it is null until setInfoItemName has been called.
         */
        private String infoItemName;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public int getClassId() {
            return classId;
        }

        public void setClassId(int classId) {
            this.classId = classId;
        }

        public void setIsUsing(int isUsing) {
            this.isUsing = isUsing;
        }

        public int getInfoItemId() {
            return infoItemId;
        }

        public void setInfoItemId(int infoItemId) {
            this.infoItemId = infoItemId;
        }

        public String getName() {
            return infoItemName;
        }

        public void setInfoItemName(String infoItemName) {
            this.infoItemName = infoItemName;
        }
    }
}
