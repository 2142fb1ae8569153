package com.obdera.view;

public abstract interface AutoAdGallery$MyOnItemClickListener {
    /**
     * paramInt is the image index, from 0 to count - 1, not the adapter position.
     */
    public abstract void onItemClick(int paramInt);
}
