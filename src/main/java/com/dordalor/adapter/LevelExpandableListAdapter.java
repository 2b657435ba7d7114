/*
 * Shows a three-level category tree from CategoryTree as nested expandable lists. Each top-level
 * entry is a group with exactly one child, and that child is a new CustExpListview run by a
 * SecondLevelAdapter built from the group's level 2 tag id. The inner adapter's groups are the
 * level 2 entries and its children are the level 3 entries. Rows with nothing below them get a
 * click listener that passes their tag id to one shared callback, which posts it as a
 * BooksEventBus event on GreenEventBus; rows with entries below them only expand. Indentation
 * comes from one, two or three leading ideographic spaces, one per level.
 */
package com.dordalor.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;

import com.dordalor.gson.CategoryTreeJson;
import com.dordalor.layout.BooksTextLayout;
import com.dordalor.model.CategoryTree;
import com.dalrorel.book.R;
import com.dalrorel.eventbus.BooksEventBus;
import com.dalrorel.eventbus.GreenEventBus;
import com.dalrorel.listener.IClickedObjectCallBack;
import com.dalrorel.model.AppGlobalVar;

public class LevelExpandableListAdapter extends BaseExpandableListAdapter {
	private Context 				mContext;
	private CategoryTree 			mCategoryTree;
	private IClickedObjectCallBack	mIClickedObjectCallBack;

	public LevelExpandableListAdapter(Context context, CategoryTree categoryTree) {
		mContext = context;
		mCategoryTree = categoryTree;
		// Every leaf tap ends here. The position argument is ignored, and objData must be an
		// Integer tag id because it is cast and unboxed to int.
		mIClickedObjectCallBack = new IClickedObjectCallBack() {
			@Override
			public void onClickedObjectListener(int position, Object objData) {
				AppGlobalVar.LogStep("LevelExpandableListAdapter-" + "Id: " + objData);
				final int nTagId = (int)objData;

				// post the selected category tag id
				BooksEventBus event = new BooksEventBus();
				// A fixed event type and a true status mark the event, and the tag id travels as
				// its int data.
				event.setType(24579);
				event.setStatus(true);
				event.setIntData(nTagId);
				GreenEventBus.INSTANCE.post(event);
			}
		};
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		// A new nested list and adapter are built on every call, and convertView is not reused.
		// childPosition passed on here is always 0, because each group has one child.
		CustExpListview secondLevelELV = new CustExpListview(mContext);
		SecondLevelAdapter adapter = new SecondLevelAdapter(mCategoryTree.getLevel_2_TagId(groupPosition, childPosition));
		secondLevelELV.setAdapter(adapter);
		secondLevelELV.setGroupIndicator(null);
		return secondLevelELV;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// The single child of each group holds the whole nested second-level list.
		return 1;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groupPosition;
	}

	@Override
	public int getGroupCount() {
		return mCategoryTree.getLevel_1_Count();
	}

	/**
	 * get Level_1 Expand Parent
	 * */
	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		BooksTextLayout btLayout = new BooksTextLayout(mContext);

		// A level 1 entry that has level 2 entries gets setNext(true) and no click listener, so
		// taps are left to expansion. An entry without them gets setNext(false) and posts its own
		// tag id when tapped.
		if (!mCategoryTree.getLevel_2_isEmpty(groupPosition)) {
			btLayout.setNext(true);

		} else {
			btLayout.setNext(false);

			btLayout.setClicked(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					mIClickedObjectCallBack.onClickedObjectListener(groupPosition, mCategoryTree.getLevel_1_Tag_id(groupPosition));
				}
			});
		}
		btLayout.setText("\u3000" + mCategoryTree.getLevel_1(groupPosition));
		// Context.getDrawable(int) requires API level 21 or higher.
		btLayout.setBackground(mContext.getDrawable(R.drawable.layout_menu_blue));

		return btLayout;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * set Level_2
	 * */
	public class SecondLevelAdapter extends BaseExpandableListAdapter {
		/**
		 * Level 2 tag id of the outer group; every CategoryTree lookup in this adapter is scoped
		 * by it.
		 */
		private int mGroupTagId = 0;

		public SecondLevelAdapter(int nTagId) {
			mGroupTagId = nTagId;
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
			BooksTextLayout btLayout = new BooksTextLayout(mContext);

			// A level 3 entry with an empty tag name gets a row with no text and no click
			// listener.
			final CategoryTreeJson.clsChildren category = mCategoryTree.getLevel_3_Tag(mGroupTagId, groupPosition, childPosition);
			String szTag = category.getTagName();
			if (!szTag.equals("")) {
				btLayout.setText("\u3000\u3000\u3000" + szTag);

				btLayout.setClicked(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// Reports the tag id of this level 3 entry itself, not its parent's.
						mIClickedObjectCallBack.onClickedObjectListener(childPosition, category.getTagId());
					}
				});
			}

			return btLayout;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return mCategoryTree.getLevel_3_Count(mGroupTagId, groupPosition);
		}

		@Override
		public Object getGroup(int groupPosition) {
			return groupPosition;
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public int getGroupCount() {
			return mCategoryTree.getLevel_2_Count_ById(mGroupTagId);
		}

		/**
		 * get Level_2 Expand Parent
		 * */
		@Override
		public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			BooksTextLayout btLayout = new BooksTextLayout(mContext);

			final CategoryTree.clsBookTag category = mCategoryTree.getLevel_2(mGroupTagId, groupPosition);
			btLayout.setText("\u3000\u3000" + category.bookTag);

			// Only a level 2 entry without level 3 entries is clickable. One that has them is
			// marked with setNext(true) and expands instead.
			if (mCategoryTree.getLevel_3_Count(mGroupTagId, groupPosition) > 0) {
				btLayout.setNext(true);
			} else {
				btLayout.setClicked(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						mIClickedObjectCallBack.onClickedObjectListener(groupPosition, category.bookTagId);
					}
				});
			}

			return btLayout;
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
	}

	public class CustExpListview extends ExpandableListView {
		public CustExpListview(Context context) {
			super(context);

			// Indicators and dividers are removed so the nested list blends into the outer row.
			this.setGroupIndicator(null);
			this.setChildIndicator(null);
			this.setChildDivider(null);
			this.setDivider(null);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			// cap the nested list height at 800 px
			int expandSpec = MeasureSpec.makeMeasureSpec(800, MeasureSpec.AT_MOST);
			super.onMeasure(widthMeasureSpec, expandSpec);
		}
	}
}
