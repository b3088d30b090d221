/*
 * Shows shopping-cart entries in a ListView, each with a selection checkbox, plus and minus
 * buttons and a tappable quantity. Selection changes are stored on the data beans and announced
 * with a "showTotalPrice" EventBus message. Quantity changes go through editOrderCar, which shows
 * a loading dialog, calls the cart-edit web service on a new thread and reports the outcome to
 * mHandler as a message code. On success mHandler writes the new quantity into the bean and
 * redraws the list, so the shown count changes only after the server accepts it.
 */
package com.zenbelix.vesal.vesal.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zenbelix.vesal.vesal.R;
import com.zenbelix.vesal.vesal.application.MyApplication;
import com.zenbelix.vesal.vesal.bean.MessageEvent;
import com.zenbelix.vesal.vesal.bean.OrderCartListEntity;
import com.zenbelix.vesal.vesal.bean.ShortResEntity;
import com.zenbelix.vesal.vesal.custom.LoadingDialog;
import com.zenbelix.vesal.vesal.custom.ShowDialog;
import com.zenbelix.vesal.vesal.utils.L;
import com.zenbelix.vesal.vesal.utils.SPUtils;
import com.zenbelix.vesal.vesal.utils.T;
import com.zenbelix.vesal.vesal.webservice.OtherWebService;
import com.squareup.picasso.Picasso;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class CarAdapter extends BaseAdapter{
	private Context mContext;
	private List<OrderCartListEntity.DataBean> orderCartListEntityList;
	private LoadingDialog loadingDialog;
	private MyApplication mMyApplication;
	private SPUtils spUtils;
	private OtherWebService mOtherWebService;
	/**
	 * Message codes sent from the worker thread to mHandler; each what value selects one branch
	 * there.
	 */
	private final int EXIT_APP = 350;
	private final int LOAD_SUCCESS = 0;
	private final int LOAD_FAILED = 1;
	private final int SERVICE_ERROR = 397;
	public CarAdapter(Context context) {
		this.mContext = context;
		orderCartListEntityList = new ArrayList<>();
	}

	public List<OrderCartListEntity.DataBean> getOrderCartListEntityList() {
		return orderCartListEntityList;
	}

	public void setOrderCartListEntityList(List<OrderCartListEntity.DataBean> orderCartListEntityList) {
		// Replaces the list reference without calling notifyDataSetChanged.
		this.orderCartListEntityList = orderCartListEntityList;
	}

	@Override
	public int getCount() {
		return orderCartListEntityList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Marks every item selected or unselected; it neither redraws rows nor posts a price update.
	 */
	public void setIsSelcet(boolean select){
		for (int i = 0; i < orderCartListEntityList.size() ; i++) {
			orderCartListEntityList.get(i).setSelect(select);
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		 final ViewHolder vholder;
		if (convertView == null) {
			vholder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.list_item_car_buy_test, null);
			vholder.checkBox = (CheckBox) convertView.findViewById(R.id.item_car_check);
			vholder.add = (TextView) convertView.findViewById(R.id.add);
			vholder.num = (TextView) convertView.findViewById(R.id.num);
			vholder.del = (TextView) convertView.findViewById(R.id.del);
			vholder.title = (TextView) convertView.findViewById(R.id.txt_title);
			vholder.content = (TextView) convertView.findViewById(R.id.txt_content);
			vholder.price = (TextView) convertView.findViewById(R.id.txt_price);
			vholder.icon = (ImageView) convertView.findViewById(R.id.image_product);
			convertView.setTag(vholder);//给View添加一个格外的数据
			AutoUtils.autoSize(convertView);
		}else{
			 vholder = (ViewHolder) convertView.getTag();
			}
			//获取当前条目绑定的数据
		final OrderCartListEntity.DataBean temp = orderCartListEntityList.get(position);
		vholder.title.setText(temp.getStructName());
		vholder.content.setText(temp.getIntroduce());
		vholder.price.setText(temp.getPaymentInfo());
		vholder.num.setText(temp.getBuyNumber());
		vholder.checkBox.setChecked(temp.isSelect());
		Picasso.with(mContext).load(temp.getIconUrl()).config(Bitmap.Config.RGB_565).placeholder(R.mipmap.img_loading).error(R.mipmap.img_error).fit().into(vholder.icon);

			// Listeners are attached again on every call so they capture this row's bean and
			// position, not those of whatever row the recycled view showed before.
			vholder.add.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The count is read back from the displayed text, which must hold a decimal
					// integer; for example "3" sends a request for 4, while 9999 stops at the
					// upper bound.
					int tempNum=Integer.valueOf(vholder.num.getText().toString());
					if(tempNum == 9999){
						T.shortToast(mContext,"已到达最大个数");
					}else{
						editOrderCar(temp.getCartId(),temp.getStructId(),temp.getUnitPrice(),position,tempNum+1);
					}
				}
			});
			vholder.del.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
				   int tempNum=Integer.valueOf(vholder.num.getText().toString());
				// 1 is the lowest count allowed; from "5" a request for 4 is sent.
				if(tempNum == 1){
						T.shortToast(mContext,"已到达最低个数");
			   		}else{
						editOrderCar(temp.getCartId(),temp.getStructId(),temp.getUnitPrice(),position,tempNum-1);
				}
				}
			});
		//CheckBox点击事件
		vholder.checkBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// By the time this click arrives the checkbox has already toggled itself, so its
				// new state is simply copied into the bean.
				temp.setSelect(vholder.checkBox.isChecked());
				//更新底部总价
				updatePrice();
			}
		});
		//点击个数跳出Dialog
		vholder.num.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final ShowDialog showDialog = new ShowDialog();
				// The dialog starts from the bean's stored count, and its number is sent without
				// the 1 to 9999 checks used by the buttons.
				showDialog.show(temp.getBuyNumber(), mContext, "请输入购买数量", new ShowDialog.OnBottomClickListener() {
					@Override
					public void positive() {
						//修改订单者购物车数量
						editOrderCar(temp.getCartId(),temp.getStructId(),temp.getUnitPrice(),position,showDialog.getNum());
					}

					@Override
					public void negtive() {

					}
				});
			}
		});
		//整个条目
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				//CheckBox状态取反
				vholder.checkBox.setChecked(!vholder.checkBox.isChecked());
				// A row click does not toggle the checkbox by itself, so the state is flipped by
				// hand first and then stored.
				temp.setSelect(vholder.checkBox.isChecked());
				//更新底部总价
				updatePrice();
			}
		});
		return convertView;
	}

	class ViewHolder{
		private CheckBox checkBox;
		private TextView add;
		private TextView num;
		private TextView del;
		private TextView title;
		private TextView content;
		private TextView price;
		private ImageView icon;
	}
private void updatePrice(){
	MessageEvent msg = new MessageEvent();
	msg.setMsg("showTotalPrice");
	EventBus.getDefault().post(msg);
	}
	private void editOrderCar(final String cartId,final String structId,final String structUnitPrice,final int position,final int number){
		// Each call replaces the field with a new dialog, and mHandler dismisses whichever dialog
		// the field holds when a result arrives.
		loadingDialog = new LoadingDialog(mContext);
		loadingDialog.show();
		loadingDialog.setMessage("正在加载，请稍后");
		new Thread(){
			@Override
			public void run() {
				L.e("tag", "run: " );

				//获取spUtils、MemberId,loginCode
				if(mMyApplication == null) {
					// Requires mContext to be an Activity; the cast fails for any other Context.
					mMyApplication = (MyApplication) ((Activity)mContext).getApplication();
				}
				if(spUtils == null) {
					spUtils = mMyApplication.getSpUtils();
				}
				String memberId = spUtils.getString("MemberId");
				String loginCode = spUtils.getString("loginCode");

				//创建WebService类
				if(mOtherWebService==null){
					mOtherWebService = new OtherWebService();
				}
				// Numeric arguments go to the service as strings; the literal reply "error" leads
				// to SERVICE_ERROR and the network toast.
				String jsonStr = mOtherWebService.Ry_Store_OrderCart_Edit(cartId,structId,structUnitPrice,number+"",memberId,loginCode);
				if("error".equals(jsonStr)){
					mHandler.sendEmptyMessage(SERVICE_ERROR);
				}else{
					L.e("tag", "run: " + jsonStr);
					Gson gson = new Gson();
					ShortResEntity resEntity = gson.fromJson(jsonStr,ShortResEntity.class);
					String ry_result=resEntity.getRy_result();
					// Only "88888" counts as success, carrying the row in arg1 and the new count
					// in arg2; "-55555" leads to EXIT_APP and any other result to LOAD_FAILED.
					if("88888".equals(ry_result)){
						Message msg = Message.obtain();
						msg.what = LOAD_SUCCESS;
						msg.arg1 = position;
						msg.arg2 = number;
						mHandler.sendMessage(msg);
					}else if("-55555".equals(ry_result)){
						mHandler.sendEmptyMessage(EXIT_APP);
					}else{
						mHandler.sendEmptyMessage(LOAD_FAILED);
					}
				}

			}

		}.start();
	}
	/**
	 * Created with no Looper argument, so it runs on the looper of the thread that constructs the
	 * adapter, which is how results from the worker thread get back to the views.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// Every reply, whether success or failure, closes the loading dialog first.
			loadingDialog.dismiss();
			switch (msg.what){
				case EXIT_APP:
					MessageEvent messageEvent = new MessageEvent();
					messageEvent.setIntMsg(381);
					EventBus.getDefault().post(messageEvent);
					break;
				case LOAD_SUCCESS:
					// The bean at the returned position gets the count the server accepted, stored
					// as a string like the rest of the bean's counts.
					orderCartListEntityList.get(msg.arg1).setBuyNumber(msg.arg2 + "");
					updatePrice();
					notifyDataSetChanged();
					break;
				case LOAD_FAILED:
					T.shortToast(mContext, "编辑失败");
					break;
				case SERVICE_ERROR:
					T.longToast(mContext, "请检查您的网络~");
					break;
			}
			return false;
		}
	});
}
