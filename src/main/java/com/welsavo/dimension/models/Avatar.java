/*
 * Holds an avatar's server id and its image path, which screens join to Route.Root_DIR.
 */
package com.welsavo.dimension.models;

public class Avatar {

    int id;
    String url;

    public Avatar(int id, String url) {
        this.id = id;
        this.url = url;
    }

    public int getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }
}
