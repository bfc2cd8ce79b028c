/*
 * A bus event with three public, mutable fields set by the constructor. pictureUrl holds either a
 * URL or a local path, depending on the upload type. pictures is whatever list the poster passes.
 */
package com.ixrovio.library.rxbus.event;

import com.ixrovio.library.model.PicturesBean;

import java.util.List;

/**
 * A photo was picked and cropped (and, for the main photo and the album, uploaded): its upload
 * type, its URL or local path, and the new pictures.
 */
public class PhotoUploadSuccessEvent {

    public int uploadType;
    public String pictureUrl;
    public List<PicturesBean.Picture> pictures;

    public PhotoUploadSuccessEvent(int uploadType, String pictureUrl, List<PicturesBean.Picture> pictures) {
        this.uploadType = uploadType;
        this.pictureUrl = pictureUrl;
        this.pictures = pictures;
    }
}
