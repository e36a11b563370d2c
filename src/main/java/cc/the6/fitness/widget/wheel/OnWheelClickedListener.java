package cc.the6.fitness.widget.wheel;

/**
 * Wheel item clicked listener interface.
 * <p>The onItemClicked() method is called whenever an item is clicked
 */
public interface OnWheelClickedListener {
	/**
	 * Callback method to be invoked when an item clicked
	 * @param wheel the wheel view whose state has changed
	 * @param itemIndex the index of clicked item
	 */
	void onItemClicked(WheelView wheel, int itemIndex);
}
