/*
 * Stand-in for EasyPhotos' Photo, which is not served: only named by OnSelectPhoto.
 */
package com.huantansheng.easyphotos.models.album.entity;

public class Photo {
}
