package com.valrorio.meridian.internal.util;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SortedList;

import java.util.Collection;

/**
 * Subclass of RecyclerView.Adapter that simplifies the boilerplate of binding views to the adapter
 * using the SortedList to completely handle all notifications, allowing you to easily build RecyclerView
 * hierarchies.
 * @param <T> the type of the items in the adapter
 */
public abstract class RecyclerViewOrderedListAdapter<T> extends RecyclerView.Adapter<RecyclerViewOrderedListAdapter.ViewHolder> {

	/**
	 * Single source of truth for order and count. Mutate it only through the methods below so
	 * RecyclerView notifications stay in step.
	 */
	private final SortedList<T> items;
	private final int layoutResId;

	/**
	 * ViewHolder empty and basic
	 */
	public static class ViewHolder extends RecyclerView.ViewHolder {
		public ViewHolder(View itemView) {
			super(itemView);
		}
	}

	/**
	 * Constructor.
	 * @param clazz the class of the items in the list (required, especially if list is empty at the beginning)
	 * @param layoutResId the resource id for the layout of each list item
	 */
	public RecyclerViewOrderedListAdapter(Class<T> clazz, int layoutResId) {
		this.layoutResId = layoutResId;
		// Every callback forwards to an overridable method on the adapter, so subclasses customize
		// ordering, identity and notifications by overriding those methods.
		this.items = new SortedList<T>(clazz, new SortedList.Callback<T>() {
			@Override
			public int compare(T o1, T o2) {
				return RecyclerViewOrderedListAdapter.this.compare(o1, o2);
			}

			@Override
			public void onInserted(int position, int count) {
				RecyclerViewOrderedListAdapter.this.onInserted(position, count);
			}

			@Override
			public void onRemoved(int position, int count) {
				RecyclerViewOrderedListAdapter.this.onRemoved(position, count);
			}

			@Override
			public void onMoved(int fromPosition, int toPosition) {
				RecyclerViewOrderedListAdapter.this.onMoved(fromPosition, toPosition);
			}

			@Override
			public void onChanged(int position, int count) {
				RecyclerViewOrderedListAdapter.this.onChanged(position, count);
			}

			@Override
			public boolean areContentsTheSame(T oldItem, T newItem) {
				return RecyclerViewOrderedListAdapter.this.areContentsTheSame(oldItem, newItem);
			}

			@Override
			public boolean areItemsTheSame(T item1, T item2) {
				return RecyclerViewOrderedListAdapter.this.areItemsTheSame(item1, item2);
			}
		});
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		View view = holder.itemView;
		// Positions match the SortedList order, because every change reaches RecyclerView through
		// the callback notifications.
		bindView(view, items.get(position));
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	@NonNull
	@Override
	public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		LayoutInflater inflater = LayoutInflater.from(parent.getContext());
		// attachToRoot is false because RecyclerView adds the view itself. Passing parent still
		// gives the view layout params.
		View view = inflater.inflate(layoutResId, parent, false);
		return new ViewHolder(view);
	}

	/**
	 * Bind the View to each item in the adapter.
	 * @param view the View corresponding to the item (note that this View will be the ViewHolder's root view.
	 * @param item the object at the next position in the adapter which must be bound.
	 */
	protected abstract void bindView(@NonNull View view, @NonNull T item);

	/**
	 * Compare two items in the SortedList. Should be consistent with areItemsTheSame().
	 * @param a the first item in the pair to compare.
	 * @param b the second item in the pair to compare.
	 * @return the result, which is less than zero if a < b, zero if a = b, and greater than zero if a > b.
	 */
	public int compare(@Nullable T a, @Nullable T b) {
		// Returning 0 makes every pair equal, so without an override the list has no meaningful
		// order.
		return 0;
	}

	/**
	 * Compare two item contents in the adapter.
	 * @param oldItem the first item in the pair to compare.
	 * @param newItem the second item in the pair to compare.
	 * @return true if the data has been updated.
	 */
	public boolean areContentsTheSame(@Nullable T oldItem, @Nullable T newItem) {
		// Returning false treats every update as a content change, so each matched item is
		// rebound.
		return false;
	}

	/**
	 * Compare to items in the adapter.
	 * @param item1 the first item in the pair to compare.
	 * @param item2 the second item in the pair to compare.
	 * @return true if the items are the same.
	 */
	public boolean areItemsTheSame(@Nullable T item1, @Nullable T item2) {
		// Returning false means no existing entry is ever matched. Adding an equal item inserts a
		// duplicate, and indexOf finds nothing.
		return false;
	}


// ==================================================================================
// SortedList.Callback methods
// ==================================================================================

	/**
	 * Should be called when there are additional items in the adapter.
	 * @param position the starting position of the item inserted.
	 * @param count the number of items added.
	 */
	public void onInserted(int position, int count) {
		// These callbacks are the only path to RecyclerView notifications. An override that skips
		// super leaves the view out of sync.
		notifyItemRangeInserted(position, count);
	}

	/**
	 * Should be called when items are removed from the adapter.
	 * @param position the starting position of the item removed.
	 * @param count the number of items removed.
	 */
	public void onRemoved(int position, int count) {
		notifyItemRangeRemoved(position, count);
	}

	/**
	 * Should be called when there has been a move of any item.
	 * @param fromPosition the starting position of the item that moved.
	 * @param toPosition the ending position of the item that moved.
	 */
	public void onMoved(int fromPosition, int toPosition) {
		notifyItemMoved(fromPosition, toPosition);
	}

	/**
	 * Should be called when there has been a data change at certain position.
	 * @param position the position that changed.
	 * @param count the number of items that changed.
	 */
	public void onChanged(int position, int count) {
		notifyItemRangeChanged(position, count);
	}


// ==================================================================================
// SortedList methods
// ==================================================================================

	/**
	 * Add an item to the watered down SortedList.
	 * @param item the item to add.
	 */
	public void add(@NonNull T item) {
		// Placed by compare(). If areItemsTheSame() matches an existing entry, that entry is
		// replaced instead of a new row being inserted.
		items.add(item);
	}

	/**
	 * Add a list of items to the watered down SortedList.
	 * @param list the list of items to add.
	 */
	public void addAll(@NonNull Collection<T> list) {
		// Sorted and merged as one batch, so notifications are coalesced rather than sent per
		// item.
		items.addAll(list);
	}

	/**
	 * Clear all the items from the watered down SortedList.
	 */
	public void clear() {
		items.clear();
	}

	/**
	 * Get the item at the queried position from the watered down list.
	 * @param position the position in the list to query for.
	 * @return the object at the query position.
	 */
	@Nullable
	public T get(int position) {
		// SortedList throws IndexOutOfBoundsException for a position outside 0..size-1.
		return items.get(position);
	}

	/**
	 * Find the position of an item in the SortedList.
	 * @param item the item to find in the list.
	 * @return the position of the item in the adapter (-1 if the item was not found or the SortedList is
	 *         empty).
	 */
	public int indexOf(@NonNull T item) {
		return items.indexOf(item);
	}

	/**
	 * Remove the item at the specified position.
	 * @param position the position of the item to be removed
	 */
	public void removeItemAt(int position) {
		items.removeItemAt(position);
	}

	/**
	 * Update the item at the specified position.
	 * @param position the position of the item to be updated
	 * @param item the updated item
	 */
	public void updateItemAt(int position, T item) {
		// If compare() places the new item elsewhere it is moved (onMoved). It is reported changed
		// unless areContentsTheSame() says otherwise.
		items.updateItemAt(position, item);
	}
}
