package com.fenvolin.lib.design.widget.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * 列表内容的dialog
 *
 */
public class ListAlertDialog extends AlertDialog {

	protected ListAlertDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * All setters write into shared params fields, and the last call wins. setItems and setAdapter
	 * never reset isSingleChoice or isMultiChoice, and the choice setters clear neither the other
	 * mode's flag nor a source set earlier.
	 */
	public static final class Builder extends AlertDialogBuilder {
		
		/**
		 * Constructor using a context for this builder and the {@link AlertDialog} it creates.
		 */
		public Builder(Context context) {
			super(context);
		}

		/**
		 * Constructor using a context and theme for this builder and
		 * the {@link AlertDialog} it creates.
		 *
		 * @param context the parent context
		 * @param theme the resource id of the theme against which to inflate
		 *        this dialog
		 */
		public Builder(Context context, int theme) {
			super(context, theme);
		}
		
        /**
         * 创建对应的dialog实例
         */
		@Override
		protected AlertDialog newDialog() {
			// Returns a ListAlertDialog built with the builder's context and theme.
			return createDialog();
		}

		protected ListAlertDialog createDialog() {
        	return new ListAlertDialog(params.context, theme);
        }

        /**
         * Set a list of items, loaded from an array resource, with a click listener.
         */
        public Builder setItems(int itemsId, final DialogInterface.OnClickListener listener) {
            // The array is resolved now from the context's resources; an unknown id throws
            // Resources.NotFoundException here.
            params.items = params.context.getResources().getTextArray(itemsId);
            params.onClickListener = listener;
            return this;
        }

        /**
         * Set a list of items with a click listener.
         */
        public Builder setItems(CharSequence[] items, final DialogInterface.OnClickListener listener) {
            // The array is stored as passed, not copied; changes made to it before the dialog is
            // built are seen.
            params.items = items;
            params.onClickListener = listener;
            return this;
        }

        /**
         * Set an adapter supplying the list of items with a click listener.
         */
        public Builder setAdapter(final ListAdapter adapter, final DialogInterface.OnClickListener listener) {
            // Items, cursor or checked items set earlier are not cleared; only adapter and
            // listener are replaced.
            params.adapter = adapter;
            params.onClickListener = listener;
            return this;
        }

        /**
         * Set a list of items, which are supplied by the given {@link Cursor}.
         *
         * @param cursor the {@link Cursor} to supply the list of items 
         * @param listener notified of item clicked
         * @param labelColumn the column name on the cursor containing the string
         *            to display in the label.
         */
        public Builder setCursor(final Cursor cursor, final DialogInterface.OnClickListener listener,
                final String labelColumn) {
            // The cursor is kept as given; this builder neither moves nor closes it. labelColumn
            // names the column shown as each item's text.
            params.cursor = cursor;
            params.labelColumn = labelColumn;
            params.onClickListener = listener;
            return this;
        }

        /**
         * Set a multi choice list of items loaded from an array resource.
         *
         * @param itemsId the resource Id to supply items
         * @param checkedItems specifies which items are checked
         * @param listener notified when an item on the list is clicked
         */
        public Builder setMultiChoiceItems(int itemsId, boolean[] checkedItems,
                final DialogInterface.OnMultiChoiceClickListener listener) {
            params.items = params.context.getResources().getTextArray(itemsId);
            params.onCheckboxClickListener = listener;
            // checkedItems is stored as passed, not copied. Its entries match items by index.
            params.checkedItems = checkedItems;
            // Only the multi-choice flag is set; an earlier setSingleChoiceItems leaves
            // isSingleChoice true.
            params.isMultiChoice = true;
            return this;
        }

        /**
         * Set a multi choice list of items.
         *
         * @param items the text of the items to be displayed in the list.
         * @param checkedItems specifies which items are checked
         * @param listener notified when an item on the list is clicked
         */
        public Builder setMultiChoiceItems(CharSequence[] items, boolean[] checkedItems,
                final DialogInterface.OnMultiChoiceClickListener listener) {
            params.items = items;
            params.onCheckboxClickListener = listener;
            params.checkedItems = checkedItems;
            params.isMultiChoice = true;
            return this;
        }

        /**
         * Set a multi choice list of items supplied by a cursor.
         *
         * @param cursor the cursor used to provide the items.
         * @param isCheckedColumn specifies the column name on the cursor to use to determine whether a
         *            checkbox is checked or not.
         * @param labelColumn The column name on the cursor containing the string to display in the label.
         * @param listener notified when an item on the list is clicked
         */
        public Builder setMultiChoiceItems(Cursor cursor, String isCheckedColumn, String labelColumn,
                final DialogInterface.OnMultiChoiceClickListener listener) {
            params.cursor = cursor;
            params.onCheckboxClickListener = listener;
            // isCheckedColumn names the cursor column that decides each checkbox's state.
            params.isCheckedColumn = isCheckedColumn;
            params.labelColumn = labelColumn;
            params.isMultiChoice = true;
            return this;
        }

        /**
         * Set a single choice list of items loaded from an array resource.
         *
         * @param itemsId the resource Id to supply items
         * @param checkedItem specifies which item is checked
         * @param listener notified when an item on the list is clicked
         */
        public Builder setSingleChoiceItems(int itemsId, int checkedItem, final DialogInterface.OnClickListener listener) {
            params.items = params.context.getResources().getTextArray(itemsId);
            params.onClickListener = listener;
            // checkedItem is an index into the items.
            params.checkedItem = checkedItem;
            // Only the single-choice flag is set; isMultiChoice from an earlier call stays as it
            // was.
            params.isSingleChoice = true;
            return this;
        }

        /**
         * Set a single choice list of items supplied by the given {@link Cursor}.
         *
         * @param cursor the {@link Cursor} to supply the items.
         * @param checkedItem specifies which item is checked
         * @param labelColumn The column name on the cursor containing the string to display
         *          in the label.
         * @param listener notified when an item on the list is clicked
         */
        public Builder setSingleChoiceItems(Cursor cursor, int checkedItem, String labelColumn,
                final DialogInterface.OnClickListener listener) {
            params.cursor = cursor;
            params.onClickListener = listener;
            params.checkedItem = checkedItem;
            params.labelColumn = labelColumn;
            params.isSingleChoice = true;
            return this;
        }
        
        /**
         * Set a single choice list of items.
         *
         * @param items the items to be displayed.
         * @param checkedItem specifies which item is checked
         * @param listener notified when an item on the list is clicked
         */
        public Builder setSingleChoiceItems(CharSequence[] items, int checkedItem,
                final DialogInterface.OnClickListener listener) {
            params.items = items;
            params.onClickListener = listener;
            params.checkedItem = checkedItem;
            params.isSingleChoice = true;
            return this;
        }

        /**
         * Set a single choice list of items supplied by an adapter.
         *
         * @param adapter The {@link ListAdapter} to supply the list of items
         * @param checkedItem specifies which item is checked
         * @param listener notified when an item on the list is clicked
         */
        public Builder setSingleChoiceItems(ListAdapter adapter, int checkedItem,
                final DialogInterface.OnClickListener listener) {
            // The adapter supplies the items; items and cursor set earlier stay in params.
            params.adapter = adapter;
            params.onClickListener = listener;
            params.checkedItem = checkedItem;
            params.isSingleChoice = true;
            return this;
        }
        
        public Builder setOnItemSelectedListener(final AdapterView.OnItemSelectedListener listener) {
        	// Kept apart from onClickListener, so the item setters never overwrite it.
        	params.onItemSelectedListener = listener;
            return this;
        }

	}

}
