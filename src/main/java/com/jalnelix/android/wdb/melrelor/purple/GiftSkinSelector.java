/*
 * Remembers which skin variant was last picked for each gift that has skins, and rebuilds the
 * option list with that pick marked. remember stores a pair of gift ids. buildSkins and
 * resolveSelected both use findSelected, which tries the remembered skin, then the first skin that
 * is not member-exclusive, then the first skin. Picks last until clear is called.
 */
package com.jalnelix.android.wdb.melrelor.purple;

import com.jalnelix.android.wdb.melrelor.purple.PurpleVGiftPanelState.Item;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GiftSkinSelector {

    /**
     * Key is the parent gift id and value is the chosen skin's gift id; a second remember for the
     * same parent overwrites the first.
     */
    private final Map<String, String> selections = new HashMap<>();

    public void clear() {
        selections.clear();
    }

    public void remember(PurpleVGiftPanelState.Item parent, PurpleVGiftPanelState.Item selected) {
        if (parent == null || selected == null) {
            return;
        }
        selections.put(parent.getGift().getGiftId(), selected.getGift().getGiftId());
    }

    public SkinOptions buildSkins(PurpleVGiftPanelState.Item item) {
        if (item == null || !item.hasSkins()) {
            // A gift without skins gives an empty SkinOptions rather than null, so callers can
            // test hasOptions.
            return new SkinOptions(Collections.<SkinOption>emptyList());
        }
        PurpleVGiftPanelState.Item selected = findSelected(item);
        List<SkinOption> options = new ArrayList<>();
        for (PurpleVGiftPanelState.Item skin : item.getSkinItems()) {
            // The selected option is matched by reference to the Item that findSelected returned,
            // not by gift id.
            options.add(new SkinOption(skin, skin == selected));
        }
        return new SkinOptions(options);
    }

    public Item resolveSelected(Item item) {
        if (item == null || !item.hasSkins()) {
            // A gift without skins is its own selection, and null is returned as null.
            return item;
        }
        return findSelected(item);
    }

    private Item findSelected(Item item) {
        String selectedId = selections.get(item.getGift().getGiftId());
        // A remembered id that matches none of the current skins is ignored, and the default pick
        // applies.
        if (selectedId != null) {
            for (Item skin : item.getSkinItems()) {
                if (selectedId.equals(skin.getGift().getGiftId())) {
                    return skin;
                }
            }
        }
        return firstAvailable(item);
    }

    private Item firstAvailable(Item item) {
        for (Item skin : item.getSkinItems()) {
            if (!skin.isMemberExclusive()) {
                return skin;
            }
        }
        // When every skin is member-exclusive, the first skin is used; both callers check hasSkins
        // before reaching this.
        return item.getSkinItems().get(0);
    }

    public static final class SkinOptions {

        private final List<SkinOption> options;

        private SkinOptions(List<SkinOption> options) {
            // The given list is copied into an unmodifiable list, so later changes by the caller
            // do not show here.
            this.options = Collections.unmodifiableList(new ArrayList<>(options));
        }

        public boolean hasOptions() {
            return !options.isEmpty();
        }

        public List<SkinOption> getOptions() {
            return options;
        }

        public SkinOption getSelected() {
            for (SkinOption option : options) {
                if (option.isSelected()) {
                    return option;
                }
            }
            return null;
        }
    }

    public static final class SkinOption {

        private final Item item;
        private final boolean selected;

        private SkinOption(Item item, boolean selected) {
            this.item = item;
            this.selected = selected;
        }

        public Item getItem() {
            return item;
        }

        public boolean isSelected() {
            return selected;
        }

        public String getName() {
            return item.getGift().getGiftName();
        }

        public String getImage() {
            return item.getGift().getGiftImage();
        }

        public boolean isMemberExclusive() {
            return item.isMemberExclusive();
        }
    }
}
