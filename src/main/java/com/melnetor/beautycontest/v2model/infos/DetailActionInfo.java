package com.melnetor.beautycontest.v2model.infos;

import com.cydelor.common.adapter.ISpanSizeResolver;
import com.cydelor.common.adapter.IViewTypeResolver;

/**
 * One row of the personal works grid: type 0 a campaign title across both columns (imgInfo null,
 * position -1), type 1 a photo tile in one column (position counted from 1 within its campaign).
 * acId is the campaign the row belongs to; the grid reads it from imgInfo.
 */
public class DetailActionInfo implements ISpanSizeResolver, IViewTypeResolver {
    private static final int TYPE_TITLE = 0;

    private final int type;
    private final String acTitle;
    public ImgInfo imgInfo;
    public int position;

    public DetailActionInfo(int type, int acId, String acTitle, ImgInfo imgInfo, int position) {
        this.type = type;
        this.acTitle = acTitle;
        this.imgInfo = imgInfo;
        this.position = position;
    }

    public String getAcTitle() {
        return acTitle;
    }

    @Override
    public int getSpanSize() {
        return type == TYPE_TITLE ? 2 : 1;
    }

    @Override
    public int getViewType() {
        return type;
    }
}
