package com.torneza.giftcard.dto;

public class MenuGridItem {
    private final int menuName;
    private final int menuImage;

    public MenuGridItem(int menuName, int menuImage) {
        this.menuName = menuName;
        this.menuImage = menuImage;
    }

    public int getMenuName() {
        return menuName;
    }

    public int getMenuImage() {
        return menuImage;
    }
}
