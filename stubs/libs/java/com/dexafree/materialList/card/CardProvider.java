// Stand-in for MaterialList (com.dexafree.materialList), written for this project: only what
// CardProviderClientHistory uses.
package com.dexafree.materialList.card;

import android.view.View;

import java.util.Observable;

/**
 * Supplies a card's layout and fills its view; observers (the list showing the card) are told
 * when its data changes.
 */
public class CardProvider<T extends CardProvider> extends Observable {

    /** No layout of its own; subclasses give theirs. */
    public int getLayout() {
        return 0;
    }

    /** Fills the card's view; this base provider has nothing to show. */
    public void render(View view, Card card) {
    }

    protected void notifyDataSetChanged() {
        setChanged();
        notifyObservers();
    }
}
