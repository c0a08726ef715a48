package com.bellevik.mbc.MarketDetails;

import africabet.zimbabwe.mbc.R;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.squareup.picasso.Transformation;

public class DefaultImageTransformation implements Transformation {

    private final Context context;

    public DefaultImageTransformation(Context context) {
        this.context = context;
    }

    @Override
    public Bitmap transform(Bitmap bitmap) {

        if (Math.min(bitmap.getWidth(), bitmap.getHeight()) < 5) {
            bitmap.recycle();

            bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.emblem_0000);
        }

        return bitmap;
    }

    @Override
    public String key() {
        return "DefaultImageTransformation()";
    }
}
