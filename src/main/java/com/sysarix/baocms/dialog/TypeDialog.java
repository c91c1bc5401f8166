/*
 * Lets the user pick one of five fixed search categories from a list. It reports both the shown
 * label and a matching short code to the caller, then closes itself.
 */
package com.sysarix.baocms.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.sysarix.baocms.R;
import com.sysarix.baocms.adapter.TypeAdapter;

public class TypeDialog extends Dialog{
	OnTypeDialogListener typeDialogListener;
	ListView listView;
	TypeAdapter typeAdapter;
	/**
	 * The order here sets the row order, and each label must match one branch in onItemClick, or
	 * the listener receives a null code.
	 */
	String infos[]={"商家","抢购","商品","生活信息","活动"};
	public TypeDialog(Context context,int theme,OnTypeDialogListener typeDialogListener) {
		super(context,theme);
		this.typeDialogListener=typeDialogListener;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_type);
		listView=(ListView) findViewById(R.id.time_select);
		typeAdapter=new TypeAdapter(getContext(), infos);
		listView.setAdapter(typeAdapter);
		listView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes infos directly because the adapter was built from this same
				// array.
				String Type=infos[position];
				String type = null;
				if (Type.equals("商家")) {
					type="shop";
				} 
				else if (Type.equals("抢购")) {
					type="tuan";
				}
				else if (Type.equals("商品")) {
					type="mall";
				}
				else if(Type.equals("生活信息")) {
					type="life";
				}
				else if(Type.equals("活动")) {
					type="huodong";
				}
				// For example, tapping the third row passes name 商品 and code mall; the dialog
				// closes right after the callback returns.
				typeDialogListener.Type(Type,type);
				TypeDialog.this.dismiss();
			}
		});
	}
	public interface OnTypeDialogListener{
		public void Type(String name,String type);
	}
}
