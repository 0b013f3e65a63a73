/*
 * A serializable response bean that carries everything one category page shows, split into six
 * top-level lists. These are plain category entries, "probably like" street cards, recommended
 * category groups each holding its own Street list, recommended shops with item thumbnails, and
 * weekly favourite groups that pair an AuthorInfo with a list of Shop entries. Every type is a
 * static nested class with plain getters and setters, so nested objects carry no hidden reference
 * to an outer instance and can be serialized alone. Nothing here validates, sorts or links values,
 * so whatever fills the bean through the setters is returned unchanged.
 */
package com.fenvolin.qualator.buyer.category.bean.response;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CategoryInfoResponse implements Serializable{
    /**
     * Each top-level list starts as an empty ArrayList, so a freshly built response reports zero
     * entries instead of null until a setter replaces the list.
     */
    private List<Category> categories = new ArrayList<>();
    private List<ProbablyLike> probablyLike = new ArrayList<>();
    private List<RecCategory> recCategories = new ArrayList<>();
    private List<RecShop> recShops = new ArrayList<>();
    private List<RecStreet> recStreets = new ArrayList<>();
    private List<WeeklyFavourity> weeklyFavourites = new ArrayList<WeeklyFavourity>();

	public List<Category> getCategories() {
		// Returns the stored list itself, not a copy, so a caller that adds or removes entries
		// changes this response directly.
		return categories;
	}

	/**
	 * Stores the given reference as is; passing null here makes the getter return null and drops
	 * the empty-list default, so callers iterating the result must allow for that.
	 */
	public void setCategories(List<Category> categories) {
		this.categories = categories;
	}

	public List<ProbablyLike> getProbablyLike() {
		return probablyLike;
	}

	public void setProbablyLike(List<ProbablyLike> probablyLike) {
		this.probablyLike = probablyLike;
	}

	public List<RecCategory> getRecCategories() {
		return recCategories;
	}

	public void setRecCategories(List<RecCategory> recCategories) {
		this.recCategories = recCategories;
	}

	public List<RecShop> getRecShops() {
		return recShops;
	}

	public void setRecShops(List<RecShop> recShops) {
		this.recShops = recShops;
	}

	public List<RecStreet> getRecStreets() {
		return recStreets;
	}

	public void setRecStreets(List<RecStreet> recStreets) {
		this.recStreets = recStreets;
	}

    public List<WeeklyFavourity> getWeeklyFavourites() {
        return weeklyFavourites;
    }

    public void setWeeklyFavourites(List<WeeklyFavourity> weeklyFavourites) {
        this.weeklyFavourites = weeklyFavourites;
    }

    /**
     * A single category entry. The sort value is only carried here, because no code in this bean
     * orders entries by it, so any ordering has to be applied by whoever reads the list.
     */
    public static class Category implements Serializable {
		private int type;
		private String categoryName;
		private int sort;

		public void setType(int type) {
			this.type = type;
		}
		public int getType() {
			return type;
		}

		public void setCategoryName(String categoryName) {
			this.categoryName = categoryName;
		}
		public String getCategoryName() {
			return categoryName;
		}

		public void setSort(int sort) {
			this.sort = sort;
		}
		public int getSort() {
			return sort;
		}

	}

    /**
     * Holds the same seven fields as Street but is a separate type, so a field added to one does
     * not appear in the other and the two cannot be passed in place of each other.
     */
    public static class ProbablyLike implements Serializable {
		private String streetLogo;
		private String streetDesc;
		private String linkUrl;
		private int shopCount;
		private int viewCount;
		private String streetName;
		/**
		 * An int flag kept alongside the counts; shopCount, viewCount and tag all default to 0
		 * when never set.
		 */
		private int tag;

		public void setTag(int tag) {
		    this.tag = tag;
		}
		public int getTag() {
		    return tag;
		}

	    public void setLinkUrl(String linkUrl) {
			this.linkUrl = linkUrl;
		}
		public String getLinkUrl() {
			return linkUrl;
		}

		public void setShopCount(int shopCount) {
			this.shopCount = shopCount;
		}
		public int getShopCount() {
			return shopCount;
		}

		public void setStreetDesc(String streetDesc) {
			this.streetDesc = streetDesc;
		}
		public String getStreetDesc() {
			return streetDesc;
		}

		public void setStreetLogo(String streetLogo) {
			this.streetLogo = streetLogo;
		}
		public String getStreetLogo() {
			return streetLogo;
		}

		public void setStreetName(String streetName) {
			this.streetName = streetName;
		}
		public String getStreetName() {
			return streetName;
		}

		public void setViewCount(int viewCount) {
			this.viewCount = viewCount;
		}
		public int getViewCount() {
			return viewCount;
		}
	}

    /**
     * A titled group of recommended streets. Unlike the top-level lists, streets starts as null,
     * so a group built without calling setStreets has no list to iterate.
     */
    public static class RecCategory implements Serializable {
		private List<Street> streets;

		private int type;
		/**
		 * 推荐类目分组标题
		 */
		private String categoryName;

		public void setCategoryName(String categoryName) {
			this.categoryName = categoryName;
		}
		public String getCategoryName() {
			return categoryName;
		}

		public void setType(int type) {
			this.type = type;
		}
		public int getType() {
			return type;
		}

	    public void setStreets(List<Street> streets) {
			this.streets = streets;
		}
		public List<Street> getStreets() {
			return streets;
		}

	}

    /**
     * The element type of RecCategory.streets, with the same field layout as ProbablyLike.
     */
    public static class Street implements Serializable {
		private String streetLogo;
		private String streetDesc;
		private String linkUrl;
		private int shopCount;
		private int viewCount;
		private String streetName;
		private int tag;

		public void setTag(int tag) {
		    this.tag = tag;
		}
		public int getTag() {
		    return tag;
		}

	    public void setLinkUrl(String linkUrl) {
			this.linkUrl = linkUrl;
		}
		public String getLinkUrl() {
			return linkUrl;
		}

		public void setShopCount(int shopCount) {
			this.shopCount = shopCount;
		}
		public int getShopCount() {
			return shopCount;
		}

		public void setStreetDesc(String streetDesc) {
			this.streetDesc = streetDesc;
		}
		public String getStreetDesc() {
			return streetDesc;
		}

		public void setStreetLogo(String streetLogo) {
			this.streetLogo = streetLogo;
		}
		public String getStreetLogo() {
			return streetLogo;
		}

		public void setStreetName(String streetName) {
			this.streetName = streetName;
		}
		public String getStreetName() {
			return streetName;
		}

		public void setViewCount(int viewCount) {
			this.viewCount = viewCount;
		}
		public int getViewCount() {
			return viewCount;
		}
	}

    /**
     * A recommended shop with a favourite count and a set of item thumbnails. The items list
     * starts as null rather than empty, and shopId is kept as a String, not a number.
     */
    public static class RecShop implements Serializable {
		private int favoriteCount;
		private List<Items> items;
		private String shopId;
		private String shopLogo;
		private String shopName;
		private String shopNote;

		public void setFavoriteCount(int favoriteCount) {
			this.favoriteCount = favoriteCount;
		}
		public int getFavoriteCount() {
			return favoriteCount;
		}

		public void setItems(List<Items> items) {
			this.items = items;
		}
		public List<Items> getItems() {
			return items;
		}

		public void setShopId(String shopId) {
			this.shopId = shopId;
		}
		public String getShopId() {
			return shopId;
		}

		public void setShopLogo(String shopLogo) {
			this.shopLogo = shopLogo;
		}
		public String getShopLogo() {
			return shopLogo;
		}

		public void setShopName(String shopName) {
			this.shopName = shopName;
		}
		public String getShopName() {
			return shopName;
		}

		public void setShopNote(String shopNote) {
			this.shopNote = shopNote;
		}
		public String getShopNote() {
			return shopNote;
		}

	}

    /**
     * One item thumbnail inside RecShop.items, pairing an item id with its picture value; both are
     * Strings and start as null.
     */
    public static class Items implements Serializable {
		private String itemPic;
		private String itemId;

		public void setItemId(String itemId) {
			this.itemId = itemId;
		}

		public String getItemId() {
			return itemId;
		}

		public void setItemPic(String itemPic) {
			this.itemPic = itemPic;
		}

		public String getItemPic() {
			return itemPic;
		}

	}

    /**
     * One weekly favourite group with its author, recommendation text and shops.
     */
    public static class WeeklyFavourity implements Serializable {
        private AuthorInfo authorInfo;
        private String groupId;
        private String groupName;
        private String recommendReason;
        /**
         * Stored independently of baseShops, because nothing here sets it from the list size, so
         * the two can disagree; for example, shopNum can be 5 while baseShops holds 3 entries or
         * is still null.
         */
        private int shopNum;

        /**
         * Starts as null, like the other nested lists, until setBaseShops is called.
         */
        private List<Shop> baseShops;

        public AuthorInfo getAuthorInfo() {
            return authorInfo;
        }

        public void setAuthorInfo(AuthorInfo authorInfo) {
            this.authorInfo = authorInfo;
        }

        public String getGroupId() {
            return groupId;
        }

        public void setGroupId(String groupId) {
            this.groupId = groupId;
        }

        public String getGroupName() {
            return groupName;
        }

        public void setGroupName(String groupName) {
            this.groupName = groupName;
        }

        public String getRecommendReason() {
            return recommendReason;
        }

        public void setRecommendReason(String recommendReason) {
            this.recommendReason = recommendReason;
        }

        public int getShopNum() {
            return shopNum;
        }

        public void setShopNum(int shopNum) {
            this.shopNum = shopNum;
        }

        public List<Shop> getBaseShops() {
            return baseShops;
        }

        public void setBaseShops(List<Shop> baseShops) {
            this.baseShops = baseShops;
        }
    }

    /**
     * A slimmer shop record than RecShop, keeping only id, logo and name, used as the element type
     * of WeeklyFavourity.baseShops.
     */
    public static class Shop implements Serializable{
        private String shopId;
        private String shopLogo;
        private String shopName;

        public String getShopId() {
            return shopId;
        }

        public void setShopId(String shopId) {
            this.shopId = shopId;
        }

        public String getShopLogo() {
            return shopLogo;
        }

        public void setShopLogo(String shopLogo) {
            this.shopLogo = shopLogo;
        }

        public String getShopName() {
            return shopName;
        }

        public void setShopName(String shopName) {
            this.shopName = shopName;
        }
    }

    /**
     * Author details shown with a weekly favourite group, including location text and an icon
     * value for that location.
     */
    public static class AuthorInfo implements Serializable{
        private String authorId;
        private String authorLogo;
        private String authorName;
        /**
         * Defaults to false when never set; the accessor is named isEditor, following the
         * JavaBeans convention for boolean properties.
         */
        private boolean editor;
        private String shopLocation;
        private String shopLocationIcon;

        public String getAuthorId() {
            return authorId;
        }

        public void setAuthorId(String authorId) {
            this.authorId = authorId;
        }

        public String getAuthorLogo() {
            return authorLogo;
        }

        public void setAuthorLogo(String authorLogo) {
            this.authorLogo = authorLogo;
        }

        public String getAuthorName() {
            return authorName;
        }

        public void setAuthorName(String authorName) {
            this.authorName = authorName;
        }

        public boolean isEditor() {
            return editor;
        }

        public void setEditor(boolean editor) {
            this.editor = editor;
        }

        public String getShopLocation() {
            return shopLocation;
        }

        public void setShopLocation(String shopLocation) {
            this.shopLocation = shopLocation;
        }

        public String getShopLocationIcon() {
            return shopLocationIcon;
        }

        public void setShopLocationIcon(String shopLocationIcon) {
            this.shopLocationIcon = shopLocationIcon;
        }
    }
}
