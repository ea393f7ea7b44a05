// Stand-in for MaterialList (com.dexafree.materialList), written for this project: only what
// CardProviderClientHistory uses.
package com.dexafree.materialList.card;

/**
 * A card of a material list.
 */
public class Card {
}
