package com.evrerel.flagship.features.articles.recycler;

/** The padding around each page of the article pager (the pager's name for {@link CardPaddingDecoration}). */
public class CardItemPaddingDecoration extends CardPaddingDecoration {
    public CardItemPaddingDecoration(int horizontalPadding, int verticalPadding) {
        super(horizontalPadding, verticalPadding);
    }
}
