/*
 * getPictures returns the held list, which is null until filled. Picture pairs an id with a text
 * picture value and has setters so entries can be built locally; it is Serializable because
 * ProfileBean holds a list of them.
 */
package com.ixrovio.library.model;

import java.io.Serializable;
import java.util.List;

/**
 * A user's pictures, as the server lists them.
 */
public class PicturesBean extends BaseBean {

    private List<Picture> pictures;

    public List<Picture> getPictures() {
        return pictures;
    }

    public static class Picture implements Serializable {
        private long id;
        private String picture;

        public long getId() {
            return id;
        }

        public void setId(long id) {
            this.id = id;
        }

        public String getPicture() {
            return picture;
        }

        public void setPicture(String picture) {
            this.picture = picture;
        }
    }
}
