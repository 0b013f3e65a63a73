/*
 * Keeps one shared list of buyer experiences and a loaded flag for every holder that brackets its
 * use with acquire and release. A reference count sets its lifetime: when release brings the count
 * to zero, the list becomes a new empty one and loaded goes false, so the next reader of isLoaded
 * sees false and fetches again.
 */
package com.jalnelix.android.wdb.goods.util;

import com.jalnelix.android.wdb.goods.bean.response.ItemExtendInfoResponse;

import java.util.ArrayList;
import java.util.List;

public class BuyerExperienceCache {
    private List<ItemExtendInfoResponse.BuyerExperience> experiences = new ArrayList<>();
    private int refCount = 0;
    private boolean loaded;

    private static volatile BuyerExperienceCache instance;

    /**
     * Lazy creation: the volatile field and the second null check inside the lock keep two threads
     * from each building an instance.
     */
    public static BuyerExperienceCache getInstance() {
        if (instance == null) {
            synchronized (BuyerExperienceCache.class) {
                if (instance == null) {
                    instance = new BuyerExperienceCache();
                }
            }
        }
        return instance;
    }

    public void acquire() {
        refCount++;
    }

    public void release() {
        refCount--;
        // At zero the list is emptied and loaded is reset, so the next holder reloads.
        if (refCount == 0) {
            experiences = new ArrayList<>();
            loaded = false;
        }
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    public List<ItemExtendInfoResponse.BuyerExperience> getExperiences() {
        return experiences;
    }

    public void setExperiences(List<ItemExtendInfoResponse.BuyerExperience> experiences) {
        this.experiences = experiences;
    }
}
