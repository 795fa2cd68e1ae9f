package com.torneza.giftcard.dto;

import java.util.Objects;

public class ContactDto {
    private String name;
    private String phone;

    public ContactDto() {
    }

    public ContactDto(String name, String phone) {
        this.name = name;
        this.phone = phone;
    }

    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }
    public void setPhone(String phone) {
        this.phone = phone;
    }

    // One entry per phone number, whatever name the phone book gives it.
    @Override
    public boolean equals(Object o) {
        return o instanceof ContactDto && Objects.equals(phone, ((ContactDto) o).phone);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(phone);
    }
}
