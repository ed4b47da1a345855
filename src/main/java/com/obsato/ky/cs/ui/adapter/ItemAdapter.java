package com.obsato.ky.cs.ui.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obsato.ky.cs.ui.entity.Conversation;
import com.obsato.ky.cs.util.ResourceUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Binds Conversation items into rows of the ky_cs_conversation_item layout. Every layout, id,
 * colour and string is looked up by name at runtime through ResourceUtil.
 */
public class ItemAdapter extends BaseAdapter{
	private Context context;
	private List list;
	public ItemAdapter(Context context, List list){
		this.context = context;
		this.list = list;
	}
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder;
		// Rows are recycled. The holder is stored in the tag when a row is inflated, so later
		// binds skip the findViewById lookups.
		if (view == null){
			holder = new ViewHolder();
			view = LayoutInflater.from(context).inflate(ResourceUtil.getLayout(context, "ky_cs_conversation_item"), null);
			holder.name = (TextView) view.findViewById(ResourceUtil.getId(context, "ky_cs_conversation_item_name"));;
			holder.time = (TextView) view.findViewById(ResourceUtil.getId(context, "ky_cs_conversation_item_time"));;
			holder.content = (TextView) view.findViewById(ResourceUtil.getId(context, "ky_cs_conversation_item_content"));;
			view.setTag(holder);
		}else{
			holder = (ViewHolder) view.getTag();
		}
		// Every list element must be a Conversation, or this cast throws ClassCastException.
		Conversation conversation = (Conversation) list.get(position);
		// Type 3 gets notice styling and type 2 gets service styling. Any other value, including
		// 0, falls through to the "oneself" style.
		if (conversation.getType() == 3){
			holder.name.setTextColor(context.getResources().getColorStateList(ResourceUtil.getColor(context, "ky_cs_color_notice")));
			holder.name.setText(ResourceUtil.getString(context, "KYCSCvs_Name_Notice"));
		}else if (conversation.getType() == 2){
			holder.name.setTextColor(context.getResources().getColorStateList(ResourceUtil.getColor(context, "ky_cs_color_service")));
			// A null or empty service name falls back to the generic service label.
			if (conversation.getServiceName() != null && !conversation.getServiceName().equals("")){
				holder.name.setText(conversation.getServiceName());
			}else{
				holder.name.setText(ResourceUtil.getString(context, "KYCSCvs_Name_Service"));
			}
			
		}else{
			holder.name.setTextColor(context.getResources().getColorStateList(ResourceUtil.getColor(context, "ky_cs_color_oneself")));
			holder.name.setText(ResourceUtil.getString(context, "KYCSCvs_Name_Oneself"));
		}
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); 
		// recordTime holds seconds. The 1000L widens to long before multiplying, so 1500000000
		// becomes 1500000000000 ms without int overflow. Output uses the device's default time
		// zone.
		String time = sdf.format(new Date(conversation.getRecordTime() * 1000L));
		holder.time.setText(time);
		// The message is parsed as HTML, so markup in it renders. Eight &nbsp; entities indent the
		// text, because plain leading spaces would collapse. A null msg shows as "null".
		holder.content.setText(Html.fromHtml("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;" + conversation.getMsg()));
		return view;
	}
	
	/**
	 * Swaps the backing list only; the caller must call notifyDataSetChanged for the rows to
	 * redraw.
	 */
	public void setList(List list){
		this.list = list;
	}
	
	public final class ViewHolder{
		public TextView name;
		public TextView time;
		public TextView content;
	}
}
