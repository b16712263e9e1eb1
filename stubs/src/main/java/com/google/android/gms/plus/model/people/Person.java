/* Stand-in for Play services' Google+ Person, as plain fields (not served by any registry). */
package com.google.android.gms.plus.model.people;

public class Person {
    public static final class Gender {
        public static final int MALE = 0;
        public static final int FEMALE = 1;
        public static final int OTHER = 2;
    }

    public static final class Image {
        private final String url;

        Image(String url) {
            this.url = url;
        }

        public String getUrl() {
            return url;
        }
    }

    private final String id;
    private final String displayName;
    private final Image image;
    private final int gender;

    public Person(String id, String displayName, String imageUrl, int gender) {
        this.id = id;
        this.displayName = displayName;
        // Google+ reports a missing image through hasImage, but this stub always builds an Image,
        // even for a null imageUrl.
        this.image = new Image(imageUrl);
        this.gender = gender;
    }

    public String getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public Image getImage() {
        return image;
    }

    public int getGender() {
        return gender;
    }
}
