/*
 * Holds one home-page topic: a numeric type and a list of entries, each with a display title,
 * title, picture and link.
 */
package com.evtavio.ljsc.entities;

import java.util.List;

public class AppHomeTopic {

    public int type;
    public List<UrlModel> dataset;

    public class UrlModel {
        public String showtitle;
        public String title;
        public String pic;
        public String link;
    }
}
