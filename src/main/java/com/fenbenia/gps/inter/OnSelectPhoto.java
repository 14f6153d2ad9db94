/*
 * Callback reporting whether photo selection succeeded, with the selected EasyPhotos Photo list.
 */
package com.fenbenia.gps.inter;

import com.huantansheng.easyphotos.models.album.entity.Photo;

import java.util.ArrayList;

public interface OnSelectPhoto {
    void onStateChange(boolean isOk, ArrayList<Photo> resultPhotos);
}
