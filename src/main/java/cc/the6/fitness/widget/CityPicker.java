/*
 * Shows a three-level address chooser made of cascaded province, city and area wheels filled from
 * CityJson, inside a WheelDialog that opens as soon as the view is constructed. The selected
 * positions live in the three index fields. The adapters read the three lists live, so reloading a
 * level means replacing its list and setting a fresh adapter. Turning the province wheel reloads
 * cities and then areas, while turning the city wheel reloads only areas. The OK button reports
 * the joined address and the chosen items to the listener passed to setListener.
 */
package cc.the6.fitness.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import cc.the6.fitness.ECPApplication;
import cc.the6.fitness.R;
import cc.the6.fitness.module.BaseInfo;
import cc.the6.fitness.module.CityJson;
import cc.the6.fitness.widget.wheel.AbstractWheelTextAdapter;
import cc.the6.fitness.widget.wheel.OnWheelChangedListener;
import cc.the6.fitness.widget.wheel.WheelDialog;
import cc.the6.fitness.widget.wheel.WheelView;

import java.util.ArrayList;
import java.util.List;

public class CityPicker extends RelativeLayout {
	private Context mContext;
	/**
	 * Current position on each wheel. The index constructor seeds these, the wheel listeners
	 * update them, and they are clamped when a level is reloaded.
	 */
	private int mProvinceIndex = 0;
	private int mCityIndex = 0;
	private int mAreaIndex = 0;
	private String mTitle = null;
	private WheelDialog mDialog;
	private onPickerClickBtnListener mListener;
	private List<BaseInfo<String>> mProvinceData = new ArrayList<BaseInfo<String>>();
	private List<BaseInfo<String>> mCityData = new ArrayList<BaseInfo<String>>();
	private List<BaseInfo<String>> mAreaData = new ArrayList<BaseInfo<String>>();
	/**
	 * Kept as fields because getCity and getArea refresh them later. The province wheel stays
	 * local because its list never changes after initData.
	 */
	private WheelView vCityWheel;
	private WheelView vAreaWheel;

	public CityPicker(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public CityPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CityPicker(Context context) {
		super(context);
		mContext = context;
		View view = LayoutInflater.from(ECPApplication.getContext()).inflate(
				R.layout.view_date_picker, null);
		WheelView vProvinceWheel = (WheelView) view
				.findViewById(R.id.year_wheel);
		// These must be assigned before initData runs, because it reaches updateCityData and
		// updateAreaData, which set adapters on them.
		vCityWheel = (WheelView) view.findViewById(R.id.month_wheel);
		vAreaWheel = (WheelView) view.findViewById(R.id.day_wheel);
		mTitle = "地址";
		initData();
		displayView(view, vProvinceWheel, vCityWheel, vAreaWheel, context);
	}

	public CityPicker(Context context, int provinceIndex, int cityIndex,
			int areaIndex) {
		super(context);
		// The requested indices are stored first, but initData still loads the cities of the first
		// province. updateCityData may therefore clamp mCityIndex against that list, e.g. 7 with 5
		// cities becomes 4.
		mProvinceIndex = provinceIndex;
		mCityIndex = cityIndex;
		mAreaIndex = areaIndex;
		mContext = context;
		View view = LayoutInflater.from(ECPApplication.getContext()).inflate(
				R.layout.view_date_picker, null);
		WheelView vProvinceWheel = (WheelView) view
				.findViewById(R.id.year_wheel);
		vCityWheel = (WheelView) view.findViewById(R.id.month_wheel);
		vAreaWheel = (WheelView) view.findViewById(R.id.day_wheel);
		mTitle = "地址";

		initData();

		displayView(view, vProvinceWheel, vCityWheel, vAreaWheel, context);

	}

	public void setListener(onPickerClickBtnListener listener) {
		mListener = listener;
	}

	private void initData() {
		mProvinceData = new CityJson().getProvince();
		// Cascades from the first province through getCity into the city and area wheels. This
		// expects CityJson to return at least one province.
		getCity(mProvinceData.get(0).getInfo());

	}

	public void displayView(View view, WheelView provinceWheel,
			WheelView cityWheel, WheelView areaWheel, Context context) {
		provinceWheel.addChangingListener(new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				mProvinceIndex = newValue;
				// Reloads cities for the new province, and getCity goes on to reload areas for the
				// clamped city index.
				getCity(mProvinceData.get(mProvinceIndex).getInfo());
			}
		});
		provinceWheel.setVisibleItems(5);
		provinceWheel.setWheelBackground(R.color.white);
		provinceWheel.setWheelForeground(R.drawable.wheel_val_holo);
		provinceWheel.setViewAdapter(new ProvinceAdapter(context));
		provinceWheel.setCyclic(false);
		provinceWheel.setCurrentItem(mProvinceIndex);
		cityWheel.addChangingListener(new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				mCityIndex = newValue;
				getArea(mCityData.get(mCityIndex).getInfo());

			}
		});
		cityWheel.setVisibleItems(5);
		cityWheel.setWheelBackground(R.color.white);
		cityWheel.setWheelForeground(R.drawable.wheel_val_holo);
		cityWheel.setViewAdapter(new CityAdapter(context));
		cityWheel.setCyclic(false);
		cityWheel.setCurrentItem(mCityIndex);
		areaWheel.addChangingListener(new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// Area changes load nothing further; only the index is recorded for the OK
				// handler.
				mAreaIndex = newValue;
			}
		});
		areaWheel.setVisibleItems(5);
		areaWheel.setWheelBackground(R.color.white);
		areaWheel.setWheelForeground(R.drawable.wheel_val_holo);
		areaWheel.setViewAdapter(new AreaAdapter(context));
		areaWheel.setCyclic(false);
		areaWheel.setCurrentItem(mAreaIndex);

		// Because the dialog is shown here, each constructor that calls displayView opens the
		// picker immediately.
		showDialog(context, view);
	}

	private void updateCityData() {
		// The new adapter makes the wheel read the replaced mCityData. The index is then pulled
		// back into range before areas are loaded for that city, e.g. index 6 with a new list of 3
		// cities becomes 2.
		vCityWheel.setViewAdapter(new CityAdapter(mContext));
		if (mCityData.size() <= mCityIndex) {
			mCityIndex = mCityData.size() - 1;
		}
		vCityWheel.setCurrentItem(mCityIndex);
		getArea(mCityData.get(mCityIndex).getInfo());
	}

	private void updateAreaData() {
		vAreaWheel.setViewAdapter(new AreaAdapter(mContext));
		// A null or empty area list leaves the index as it was, and AreaAdapter then reports zero
		// items.
		if (mAreaData != null && !mAreaData.isEmpty()
				&& mAreaData.size() <= mAreaIndex) {
			mAreaIndex = mAreaData.size() - 1;
		}
		vAreaWheel.setCurrentItem(mAreaIndex);
	}

	public void dismiss() {

		if (mDialog != null) {
			mDialog.dismiss();
		}
	}

	private void showDialog(Context context, View view) {
		mDialog = new WheelDialog(context, mTitle, view, "完成", null);
		mDialog.setOkBtnClicklistener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mListener != null) {
					// With areas, the address is the three info strings joined with no separator,
					// e.g. A, B and C give ABC. Without areas, only province and city are joined
					// and the area item is passed as null.
					if (mAreaData != null && mAreaData.size() != 0) {
						String address = mProvinceData.get(mProvinceIndex)
								.getInfo()
								+ mCityData.get(mCityIndex).getInfo()
								+ mAreaData.get(mAreaIndex).getInfo();
						mListener.onclick(
								address,
								mProvinceIndex,
								mProvinceData.get(mProvinceIndex),
								mCityIndex,
								mCityData.get(mCityIndex),
								mAreaIndex,
								mAreaData.get(mAreaIndex)
										);
					} else {
						String address = mProvinceData.get(mProvinceIndex)
								.getInfo()
								+ mCityData.get(mCityIndex).getInfo();
						mListener.onclick(
								address,
								mProvinceIndex,
								mProvinceData.get(mProvinceIndex),
								mCityIndex,
								mCityData.get(mCityIndex),
								mAreaIndex,
								null
								);
					}

				}
			}
		});
		mDialog.show();
	}

	private void getCity(String province) {
		// Each call builds a new CityJson and replaces the whole list before refreshing the wheel.
		mCityData = new CityJson().getCity(province);
		updateCityData();
	}

	private void getArea(String city) {
		mAreaData = new CityJson().getArea(city);
		updateAreaData();
	}

	public interface onPickerClickBtnListener {
		/**
		 * one2more carries the joined address. The indices and items are the ones the OK handler
		 * read at click time.
		 */
		public void onclick(String one2more, int provinceSelectIndex,
				BaseInfo<String> BaseInfoProvince, int citySelectIndex,
				BaseInfo<String> BaseInfoCity, int areaSelectIndex,
				BaseInfo<String> BaseInfoArea);
	}

	private class ProvinceAdapter extends AbstractWheelTextAdapter {

		protected ProvinceAdapter(Context context) {
			super(context, R.layout.wheel_holo_layout, 0);
			setItemTextResource(R.id.city_name);
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			return super.getItem(index, cachedView, parent);
		}

		@Override
		public int getItemsCount() {
			// Reads the enclosing field on every call, so the count always matches the most
			// recently loaded list.
			return mProvinceData.size();
		}

		@Override
		protected BaseInfo<String> getItemText(int index) {
			return mProvinceData.get(index);
		}
	}

	private class CityAdapter extends AbstractWheelTextAdapter {

		protected CityAdapter(Context context) {
			super(context, R.layout.wheel_holo_layout, 0);
			setItemTextResource(R.id.city_name);
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			return super.getItem(index, cachedView, parent);
		}

		@Override
		public int getItemsCount() {
			return mCityData.size();
		}

		@Override
		protected BaseInfo<String> getItemText(int index) {
			return mCityData.get(index);
		}
	}

	private class AreaAdapter extends AbstractWheelTextAdapter {

		protected AreaAdapter(Context context) {
			super(context, R.layout.wheel_holo_layout, 0);
			setItemTextResource(R.id.city_name);
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			return super.getItem(index, cachedView, parent);
		}

		@Override
		public int getItemsCount() {
			// Null-guarded because the area list can be missing, and zero items gives an empty
			// wheel.
			return mAreaData != null ? mAreaData.size() : 0;
		}

		@Override
		protected BaseInfo<String> getItemText(int index) {
			return mAreaData.get(index);
		}
	}

}
