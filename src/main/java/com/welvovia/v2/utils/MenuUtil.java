package com.welvovia.v2.utils;

import android.graphics.Color;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.view.menu.MenuBuilder;

public class MenuUtil {

    /**
     * 给overflow菜单项的标题着色，使其在浅色弹出菜单上清晰可读
     */
    public static void changeItemColor(int[] itemIds, Menu menu) {
        for (int itemId : itemIds) {
            MenuItem item = menu.findItem(itemId);
            SpannableString title = new SpannableString(item.getTitle());
            title.setSpan(new ForegroundColorSpan(Color.BLACK), 0, title.length(), 0);
            item.setTitle(title);
        }
    }

    /**
     * 让overflow弹出菜单显示菜单项图标
     */
    public static void setOverflowIconVisible(int featureId, Menu menu) {
        if (menu instanceof MenuBuilder) {
            ((MenuBuilder) menu).setOptionalIconsVisible(true);
        }
    }
}
