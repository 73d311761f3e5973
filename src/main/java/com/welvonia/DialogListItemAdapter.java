/*
 * Adapter for a dialog list with one check box per item, where position 0 acts as a select-all
 * box. The checked flags live in chkBoxStates, which setCheckStates supplies and getCheckStates
 * returns. chkBoxList records which on-screen CheckBox currently shows each position, so the
 * select-all listener can update visible boxes directly.
 */
package com.welvonia;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

public  class DialogListItemAdapter extends BaseAdapter{

	/**
	 * Holds one flag per item, and index 0 is the select-all flag. It stays null until
	 * setCheckStates is called.
	 */
	boolean[] chkBoxStates;
	Context mContext=null;
	/**
	 * Maps each position to the CheckBox now showing it, or null when no box on screen shows it.
	 */
	CheckBox[] chkBoxList;
	CharSequence[] itemlist;
	
	public  DialogListItemAdapter(Context cxt,CharSequence[] items) {

		itemlist=items;
		mContext=cxt;
		chkBoxList = new CheckBox[itemlist.length];			
	}

	public int getCount() 
	{
		return itemlist.length;
	}
	public Object getItem(int position) 
	{
		return position;
	}

	public long getItemId(int position) 
	{
		return position;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) 
	{
		LinearLayout ll=null;
		if(convertView==null) 
		{
			LayoutInflater inflater =LayoutInflater.from(mContext);
			ll = (LinearLayout)inflater.inflate(R.layout.dialog_list_item, null);
		}
		else
		{
			ll=(LinearLayout)convertView;
		}
		
		 TextView itemTitle = (TextView)ll.findViewById(R.id.dialog_list_item_tv_category);
		 itemTitle.setText(itemlist[pos]);
		
		CheckBox chkBox=(CheckBox)ll.findViewById(R.id.dialog_list_item_chkbx);
		// The tag lets the listeners find the position this box shows now.
		chkBox.setTag(pos);
		
		// a recycled check box no longer belongs to its old position
		for(int i=0;i<chkBoxList.length;i++)
		{
			if(chkBox == chkBoxList[i])
			{
				chkBoxList[i] = null;
			}
		}
		chkBoxList[pos] =  chkBox;
		
		// The listener is removed first, so that restoring the stored state does not fire a
		// listener that would rewrite chkBoxStates or toggle every item.
		chkBox.setOnCheckedChangeListener(null);
		
		if(chkBoxStates!=null && pos < chkBoxStates.length)
		{
			chkBox.setChecked(chkBoxStates[pos]);
		}
		
		if (pos != 0) {
			
			chkBox.setOnCheckedChangeListener(otherCheckBoxListener);
		 }else{
		chkBox.setOnCheckedChangeListener(firstCheckBoxListener);
		 }
		
		return ll;
	}
	
	CompoundButton.OnCheckedChangeListener otherCheckBoxListener = new CompoundButton.OnCheckedChangeListener() {

		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			int i=(Integer)buttonView.getTag();
			chkBoxStates[i]=isChecked;
		}
	};
	
	// the first item checks or unchecks all items
	CompoundButton.OnCheckedChangeListener firstCheckBoxListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				
				// Sets every flag, including index 0, and updates only the boxes that are on
				// screen.
				for(int j=0;j<chkBoxList.length;j++)
				{
					chkBoxStates[j]=isChecked;
					if(chkBoxList[j] != null)
					{
						chkBoxList[j].setChecked(isChecked);
					}
				}
				// Redraws the rows so that the views getView binds next also show the new states.
				DialogListItemAdapter.this.notifyDataSetChanged();
		}
	};
	
	public boolean[] getCheckStates()
	{
		return chkBoxStates;
	}
	
	/**
	 * Index 0 is recomputed from the other items. For example, {false, true, true} becomes {true,
	 * true, true}, and {true, true, false} becomes {false, true, false}. The caller's array is
	 * kept, not copied, so later check changes write into it.
	 */
	public void setCheckStates(boolean states[])
	{
		chkBoxStates=states;
		
		boolean allOthersChecked = true;
		for (int i = 1; i < states.length; i++) {
			if (states[i] == false) {
				allOthersChecked = false;
				break;
			}
		}
		chkBoxStates[0] = allOthersChecked;
	}
}
