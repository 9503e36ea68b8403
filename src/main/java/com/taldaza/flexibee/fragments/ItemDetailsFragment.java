/*
 * Shows one stored item read-only: the item, its list, the list's type and that type's custom
 * attributes are read from the database on every resume and rendered into disabled widgets.
 * onCreate takes the item id from the arguments. onResume then calls, in order, initItemInfo,
 * initCustomAttributesInfo, initCustomFields, initView and setDataInViews. The order matters:
 * initListInfo seeds one empty AttributeBean per attribute key, and initCustomAttributesInfo only
 * fills beans that already exist. setDataInViews writes into the widget fields that initView has
 * just bound.
 */
package com.taldaza.flexibee.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.taldaza.flexibee.R;
import com.taldaza.flexibee.beans.AppUser;
import com.taldaza.flexibee.beans.AttributeBean;
import com.taldaza.flexibee.beans.ItemDeadlineBean;
import com.taldaza.flexibee.storage.PreferenceFactory;
import com.taldaza.flexibee.storage.dbcontroller.DBItemAttributesController;
import com.taldaza.flexibee.storage.dbcontroller.DBItemController;
import com.taldaza.flexibee.storage.dbcontroller.DBListController;
import com.taldaza.flexibee.storage.dbcontroller.DBListTypeAttributeController;
import com.taldaza.flexibee.storage.dbcontroller.DBListTypeController;
import com.taldaza.flexibee.storage.dbcontroller.DBUserController;
import com.taldaza.flexibee.storage.dbmodel.DBItemAttributeModel;
import com.taldaza.flexibee.storage.dbmodel.DBItemModel;
import com.taldaza.flexibee.storage.dbmodel.DBListModel;
import com.taldaza.flexibee.storage.dbmodel.DBListTypeAttributeModel;
import com.taldaza.flexibee.storage.dbmodel.DBListTypeModel;
import com.taldaza.flexibee.storage.dbmodel.DBUserModel;
import com.taldaza.flexibee.utility.DialogsManager;
import com.taldaza.flexibee.utility.ItemUtils;
import com.taldaza.flexibee.utility.LNTConstants;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class ItemDetailsFragment extends SherlockFragment implements LNTConstants {
	private static final String TAG = ItemDetailsFragment.class.getSimpleName();

	/**
	 * Key of the item id in the fragment arguments. ItemDialogFragment also uses it as the Intent
	 * extra key when it opens the details and edit screens.
	 */
	public static final String KEY_TASK_ID = "KEY_TASK_ID";

	Spinner spinnerTaskLists;
	EditText etTaskSummary;
	RadioGroup radioGroupTaskPriority;
	RadioButton radLow, radMedium, radUrgent;
	TextView tvTaskDeadlineValue, tvTaskAssigneeValue;
	ImageView ivTaskEditDeadline, ivTaskEditAssignee;
	EditText etTaskNotes;

	private DBItemModel mItemModel;

	DBListModel mListModel;

	AppUser mAppUser;

	/**
	 * Stays -1 when no id is given, and initItemInfo treats any value of 0 or less as a new, blank
	 * item.
	 */
	private int mTaskId = -1;

	/**
	 * Starts empty, so an item without a list gets no custom fields. initListInfo replaces it for
	 * each list.
	 */
	ArrayList<DBListTypeAttributeModel> mListTypeAttributes = new ArrayList<DBListTypeAttributeModel>();
	DBListTypeModel mListTypeModel;

	/**
	 * Holds the inputs in the same order as mListTypeAttributes. initCustomFields builds a new
	 * list on every call.
	 */
	ArrayList<EditText> mCustomAttributesFields;
	/**
	 * Keyed by attribute key, with one bean per attribute of the list type.
	 */
	HashMap<String, AttributeBean> mCustomAttributesValues = new HashMap<String, AttributeBean>();

	/**
	 * Stores the id in the arguments so that onCreate can read it back.
	 */
	public static ItemDetailsFragment newInstance(int itemId) {
		ItemDetailsFragment f = new ItemDetailsFragment();

		Bundle args = new Bundle();
		args.putInt(KEY_TASK_ID, itemId);
		f.setArguments(args);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without arguments mTaskId keeps -1.
		if (getArguments() != null)
			mTaskId = getArguments().getInt(KEY_TASK_ID);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Binds the widgets as soon as the view exists. onResume binds them again against
		// getView().
		View view = inflater.inflate(R.layout.fragment_add_task, container, false);
		initView(view);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The current user is read again on each resume; it becomes the assignee shown for a new
		// item.
		mAppUser = new PreferenceFactory(getActivity()).getCurrentUser();

		// Item and list data must be loaded before the stored attribute values, because those
		// values fill beans seeded by initListInfo.
		initItemInfo();
		initCustomAttributesInfo();

		initCustomFields(getView());
		initView(getView());
		setDataInViews();

		// Covers a failed load as well as a blank new item: in both cases the assignee shown is
		// the current user.
		if (mItemModel == null || mItemModel._id == 0) {
			tvTaskAssigneeValue.setText(mAppUser.getName());
		}
	}

	private void initItemInfo() {
		// For example, mTaskId 7 queries with the selection "_id=7". An id of 0 or less skips the
		// database and creates a blank model.
		if (mTaskId > 0) {
			Cursor cursor = DBItemController.get(getActivity(), "_id=" + mTaskId);
			mItemModel = DBItemController.getItemFromCursor(cursor);
		} else {
			mItemModel = new DBItemModel();
		}
		// A listId of 0 means the item belongs to no list, so the attribute collections keep their
		// previous contents.
		if (mItemModel != null && mItemModel.listId > 0) {
			initListInfo(mItemModel.listId);
		}
	}

	private void initListInfo(int listId) {
		Cursor cursorList = DBListController.get(getActivity(), "_id=" + listId);
		mListModel = DBListController.getItemFromCursor(cursorList);
		// The list row supplies the list type id, and the type's _id then selects its attribute
		// definitions.
		Cursor cursorListType = DBListTypeController.get(getActivity(), "_id=" + mListModel.listTypeId);
		mListTypeModel = DBListTypeController.getItemFromCursor(cursorListType);

		// Fresh collections on each call, so a second resume does not keep attributes from the
		// previous load.
		mListTypeAttributes = new ArrayList<DBListTypeAttributeModel>();
		mCustomAttributesValues = new HashMap<String, AttributeBean>();
		Cursor cursorListTypeAttributes = DBListTypeAttributeController.get(getActivity(),
				"list_type_id=" + mListTypeModel._id);
		if (cursorListTypeAttributes != null) {
			for (int i = 0; i < cursorListTypeAttributes.getCount(); i++) {
				cursorListTypeAttributes.moveToPosition(i);
				DBListTypeAttributeModel attributeModel = DBListTypeAttributeController
						.getItemFromCursor(cursorListTypeAttributes);
				mListTypeAttributes.add(attributeModel);
				// Only the key is set here; the id and value are filled in later from the item's
				// stored attribute rows.
				AttributeBean attr = new AttributeBean();
				attr.key = attributeModel.key;
				mCustomAttributesValues.put(attr.key, attr);
			}
		}
	}

	private void initCustomAttributesInfo() {
		// A new item (id 0 or less) has no stored attribute values, so its beans stay empty.
		if (mTaskId > 0) {
			Cursor attributesCursor = DBItemAttributesController.get(getActivity(), "item_id=" + mTaskId);
			if (attributesCursor != null) {
				int count = attributesCursor.getCount();
				// Skipped when the list type defines no attributes, because there is no seeded
				// bean to fill. Each stored row copies its row id and value into the bean seeded
				// for its attribute key; a row whose key the list type lacks is skipped.
				if (count > 0 && mCustomAttributesValues.size() > 0) {
					for (int i = 0; i < count; i++) {
						attributesCursor.moveToPosition(i);
						DBItemAttributeModel model = DBItemAttributesController.getItemFromCursor(attributesCursor);
						AttributeBean attr = mCustomAttributesValues.get(model.attributeKey);
						if (attr == null)
							continue;
						attr.id = model.id;
						attr.value = model.value;
						mCustomAttributesValues.put(attr.key, attr);
					}
				}
			}
		}
	}

	private void initCustomFields(View view) {
		LinearLayout layout = (LinearLayout) view
				.findViewById(R.id.layoutCustomFields);
		// every resume builds the fields again
		layout.removeAllViews();
		mCustomAttributesFields = new ArrayList<EditText>();
		LayoutInflater inflater = getActivity().getLayoutInflater();
		// Adds one inflated label-and-input row per attribute, in the order the attribute cursor
		// returned them.
		for (DBListTypeAttributeModel attribute : mListTypeAttributes) {
			LinearLayout container = (LinearLayout) inflater
					.inflate(R.layout.component_add_dynamic_item, null);

			TextView lblField = (TextView) container
					.findViewById(R.id.tvEditItemLabel);
			lblField.setText(attribute.name);

			EditText txtField = (EditText) container
					.findViewById(R.id.edEditItemText);
			txtField.setHint(attribute.name);
			// Only the exact type string "Integer" gets a numeric keyboard; any other type gets
			// plain text input.
			txtField.setInputType(attribute.type.equals("Integer") ? InputType.TYPE_CLASS_NUMBER
					: InputType.TYPE_CLASS_TEXT);

			// The tags are keyed by string resource ids and carry the attribute name, its required
			// flag (true when required is 1) and its key.
			txtField.setTag(R.string.TAG_ATTRIBUTE_NAME, attribute.name);
			txtField.setTag(R.string.TAG_ATTRIBUTE_REQUIRED, attribute.required == 1);
			txtField.setTag(R.string.TAG_ATTRIBUTE_KEY, attribute.key);

			mCustomAttributesFields.add(txtField);
			layout.addView(container);

			// Each key in mListTypeAttributes was seeded into mCustomAttributesValues by
			// initListInfo. So each field shows its bean's value and is disabled.
			if (mCustomAttributesValues.containsKey(attribute.key)) {
				AttributeBean attr = mCustomAttributesValues
						.get(attribute.key);
				txtField.setText(attr.value);
				txtField.setEnabled(false);
			}
		}
	}

	/**
	 * Disables every input. The deadline edit icon is made INVISIBLE and keeps its space, while
	 * the assignee edit icon is GONE and frees it. The assignee text view stays enabled.
	 */
	private void initView(View view) {

		etTaskSummary = (EditText) view.findViewById(R.id.etTaskSummary);
		etTaskSummary.setEnabled(false);
		radioGroupTaskPriority = (RadioGroup) view
				.findViewById(R.id.radioGroupTaskPriority);
		radioGroupTaskPriority.setEnabled(false);
		radLow = (RadioButton) view.findViewById(R.id.radPriorityLow);
		radLow.setEnabled(false);
		radMedium = (RadioButton) view.findViewById(R.id.radPriorityMedium);
		radMedium.setEnabled(false);
		radUrgent = (RadioButton) view.findViewById(R.id.radPriorityUrgent);
		radUrgent.setEnabled(false);

		tvTaskDeadlineValue = (TextView) view
				.findViewById(R.id.tvTaskDeadlineValue);
		tvTaskDeadlineValue.setEnabled(false);

		ivTaskEditDeadline = (ImageView) view.findViewById(R.id.ivTaskEditDeadline);
		ivTaskEditDeadline.setVisibility(View.INVISIBLE);
		tvTaskAssigneeValue = (TextView) view
				.findViewById(R.id.tvTaskAssigneeValue);

		ivTaskEditAssignee = (ImageView) view.findViewById(R.id.ivTaskEditAssignee);
		ivTaskEditAssignee.setVisibility(View.GONE);

		etTaskNotes = (EditText) view.findViewById(R.id.etTaskNotes);
		etTaskNotes.setEnabled(false);
	}

	private void setDataInViews() {
		// A null model means the item could not be loaded. Only a toast appears and the widgets
		// stay empty.
		if (mItemModel == null) {
			DialogsManager.showToast(getActivity(), "Ops! Unkown error!");
		} else {
			// A blank new model has _id 0 and leaves every widget unfilled.
			if (mItemModel._id > 0) {
				etTaskSummary.setText(mItemModel.summary);
				// Priority 0, 1 and 2 check low, medium and urgent. Any other value leaves no
				// button checked.
				switch (mItemModel.getItemPriority()) {
					case 0:
						radLow.setChecked(true);
						break;
					case 1:
						radMedium.setChecked(true);
						break;
					case 2:
						radUrgent.setChecked(true);
						break;
					default:
						break;
				}

				// The bean is built from the item's deadline, repeat mode and repeat days, but it
				// is only used when the deadline is non-zero.
				ItemDeadlineBean deadlineBean = new ItemDeadlineBean();
				deadlineBean.setDate(new Date(mItemModel.deadline));
				deadlineBean.setRepeatMode(mItemModel.repeatMode);
				deadlineBean.setRepeatDays(ItemUtils.getRepeatDays(mItemModel.repeatDescription));
				// A deadline of 0 means none, and a fixed "no deadline" string is shown.
				if (mItemModel.deadline == 0) {
					tvTaskDeadlineValue.setText(getString(R.string.item_no_deadline));
				} else {
					tvTaskDeadlineValue.setText(ItemUtils.getDisplayableDeadline(getActivity(), deadlineBean));
				}
				// With an assignee id of 0 or less the text view keeps whatever it already shows.
				if (mItemModel.assigneeId > 0) {
					Cursor cursor = DBUserController.get(getActivity(), "_id=" + mItemModel.assigneeId);
					if (cursor != null) {
						DBUserModel userModel = DBUserController.getItemFromCursor(cursor);
						tvTaskAssigneeValue.setText(userModel.getName());
					}
				}

				etTaskNotes.setText(mItemModel.notes);
			}
		}
	}
}
