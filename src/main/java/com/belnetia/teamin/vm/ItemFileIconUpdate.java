/*
 * When run, sets a bitmap on an Item_file's icon, but only if the icon's tag is null or equals the
 * stored name. showItem gives the icon a new random tag on each bind, so a runnable holding an
 * older tag changes nothing.
 */
package com.belnetia.teamin.vm;

import android.graphics.Bitmap;

final class ItemFileIconUpdate implements Runnable {
    private final Item_file item;
    private final String name;
    private final Bitmap bitmap;

    private ItemFileIconUpdate(Item_file item, String name, Bitmap bitmap) {
        this.item = item;
        this.name = name;
        this.bitmap = bitmap;
    }

    private static Runnable newInstance(Item_file item, String name, Bitmap bitmap) {
        return new ItemFileIconUpdate(item, name, bitmap);
    }

    public static Runnable create(Item_file item, String name, Bitmap bitmap) {
        return newInstance(item, name, bitmap);
    }

    public void run() {
        Object tag = item.imageIcon.getTag();
        if (tag == null || tag.equals(name)) {
            item.imageIcon.setImageBitmap(bitmap);
        }
    }
}
