/*
 * Common title and description inherited by every ShareMedia kind.
 */
package com.belrozo.game.core.entities;

/**
 * Fields every shared media carries.
 */
public class BaseMedia {
    public String title;
    public String description;
}
