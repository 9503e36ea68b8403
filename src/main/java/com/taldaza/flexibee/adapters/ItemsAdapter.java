package com.taldaza.flexibee.adapters;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.taldaza.flexibee.R;
import com.taldaza.flexibee.beans.ItemDeadlineBean;
import com.taldaza.flexibee.listeners.OnItemDoneListener;
import com.taldaza.flexibee.storage.dbcontroller.DBItemController;
import com.taldaza.flexibee.storage.dbmodel.DBItemModel;
import com.taldaza.flexibee.utility.ItemUtils;

import java.util.Date;

/**
 * Item rows: the summary, a done check box and a deadline label (today, tomorrow or past due).
 * Ticking or clearing the box hands the row's item to the OnItemDoneListener.
 */
public class ItemsAdapter extends CursorAdapter implements View.OnClickListener {

	private LayoutInflater inflater;
	private OnItemDoneListener mOnItemDoneListener;

	public ItemsAdapter(Context context) {
		super(context, null, 0);
		inflater = LayoutInflater.from(context);
	}

	@Override
	public View newView(Context context, Cursor c, ViewGroup parent) {
		return inflater.inflate(R.layout.item_list_item, parent, false);
	}

	@Override
	public void bindView(View view, Context context, Cursor c) {
		DBItemModel item = DBItemController.getItemFromCursor(c);
		((TextView) view.findViewById(R.id.tvListItem)).setText(item.summary);

		CheckBox chkDone = (CheckBox) view.findViewById(R.id.chkMarkAsDone);
		chkDone.setChecked(item.status == DBItemModel.ItemStatus.DONE);
		chkDone.setTag(R.string.TAG_POSITION, c.getPosition());
		chkDone.setOnClickListener(this);
		// only a list that saves the change lets the box be ticked
		chkDone.setEnabled(mOnItemDoneListener != null);

		// A deadline of 0 means none, and a date that is not today, tomorrow or past gets no label.
		ItemDeadlineBean deadlineBean = new ItemDeadlineBean();
		deadlineBean.setDate(new Date(item.deadline));
		String deadline = "";
		if (item.deadline > 0) {
			if (ItemUtils.isToday(deadlineBean))
				deadline = context.getString(R.string.today);
			else if (ItemUtils.isTomorrow(deadlineBean))
				deadline = context.getString(R.string.tomorrow);
			else if (ItemUtils.isPastDue(deadlineBean))
				deadline = context.getString(R.string.pastDue);
		}
		TextView tvDeadline = (TextView) view.findViewById(R.id.tvItemDeadline);
		tvDeadline.setText(deadline);
		tvDeadline.setVisibility(deadline.isEmpty() ? View.GONE : View.VISIBLE);
	}

	@Override
	public void onClick(View view) {
		if (mOnItemDoneListener != null) {
			Cursor c = getCursor();
			c.moveToPosition((Integer) view.getTag(R.string.TAG_POSITION));
			mOnItemDoneListener.onItemDone(DBItemController.getItemFromCursor(c), ((CheckBox) view).isChecked());
		}
	}

	public void setOnItemDoneListener(OnItemDoneListener listener) {
		mOnItemDoneListener = listener;
	}
}
