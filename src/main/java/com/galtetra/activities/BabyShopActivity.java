/*
 * Shop screen that fills four shelves with fixed ShelfItems and answers their Buyable queries from
 * the profile and goods cached in CoreApplication. Tapping an item has one of three outcomes. If
 * the age from the intent makes it unavailable, a message is shown. In-app purchase items open
 * ShopActivity, and any other item shows a full-screen buy popup. Buying runs BuyProductAsyncTask
 * behind a spinner, and on success onProductBought records the purchase, closes the popup and
 * rebuilds the shelves.
 */
package com.galtetra.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galtetra.CoreApplication;
import com.galtetra.annotations.PostExecute;
import com.galtetra.controls.ShelfContainer;
import com.galtetra.controls.Spinner;
import com.galtetra.controls.StoreShelfLayout;
import com.galtetra.entities.UserProfile;
import com.galtetra.enums.ShelfItem;
import com.galtetra.listeners.Buyable;
import com.galtetra.service.ReflectionHandler;
import com.galtetra.service.entities.Goods;
import com.galtetra.service.entities.Response;
import com.galtetra.service.tasks.BuyProductAsyncTask;
import com.pelvelix.R;

public class BabyShopActivity extends CoreActivity implements ReflectionHandler, Buyable {
	/**
	 * The buy popup currently shown; null before the first one and after back closes it.
	 */
	private PopupWindow dialog;
	/**
	 * Last tapped item; onProductBought reads its name for the success message.
	 */
	private ShelfItem item;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_babyshop);
		
		// spinner comes from CoreActivity and must exist before buyProduct shows it.
		this.spinner = new Spinner(this);
		updateShelf();
	}
	
	/**
	 * Rebinds the items on every shelf and updates each container; it runs again after a
	 * successful purchase so the shelves are refreshed.
	 */
	private void updateShelf(){
		StoreShelfLayout shelfOne = StoreShelfLayout.class.cast(findViewById(R.id.shelf_one));
		StoreShelfLayout shelfTwo = StoreShelfLayout.class.cast(findViewById(R.id.shelf_two));
		StoreShelfLayout shelfThree = StoreShelfLayout.class.cast(findViewById(R.id.shelf_three));
		StoreShelfLayout shelfFour = StoreShelfLayout.class.cast(findViewById(R.id.shelf_four));
		
		shelfOne.setData(this, ShelfItem.DIAPER, ShelfItem.OIL);
		shelfTwo.setData(this, ShelfItem.BEAR, ShelfItem.DUCK, ShelfItem.RATTLE_COLORFUL, ShelfItem.RATTLE_HEART);
		shelfThree.setData(this, ShelfItem.RABBIT, ShelfItem.MOBILE);
		shelfFour.setData(this, ShelfItem.JUICE, ShelfItem.PUREE, ShelfItem.LEVEL_TWO);
		
		ShelfContainer shelfContainerOne = ShelfContainer.class.cast(findViewById(R.id.shelf_container_one));
		ShelfContainer shelfContainerTwo = ShelfContainer.class.cast(findViewById(R.id.shelf_container_two));
		ShelfContainer shelfContainerThree = ShelfContainer.class.cast(findViewById(R.id.shelf_container_three));
		ShelfContainer shelfContainerFour = ShelfContainer.class.cast(findViewById(R.id.shelf_container_four));
		
		shelfContainerOne.update();
		shelfContainerTwo.update();
		shelfContainerThree.update();
		shelfContainerFour.update();
	}
	
	@Override
	public boolean isItemPurchased(int productId) {
		final UserProfile profile = CoreApplication.class.cast(getApplication()).getUserProfile();		
		return profile.getProductIds().contains(productId);
	}
	
	@Override
	public int getProductPrice(int productId) {
		final Goods goods = CoreApplication.class.cast(getApplication()).getGoods();
		return goods.getProductPrice(productId);
	}

	@Override
	public boolean isItemConsumable(int productId) {
		final Goods goods = CoreApplication.class.cast(getApplication()).getGoods();
		return goods.isProductConsumable(productId);
	}
		
	@Override
	public int getProductCount(int productId) {
		final UserProfile profile = CoreApplication.class.cast(getApplication()).getUserProfile();
		return profile.getProductQuantity(productId);
	}
	
	@Override
	public int getAge() {				
		// Age comes from the launching intent and is 0 when the extra is missing.
		return getIntent().getIntExtra("age", 0);
	}
	
	@Override
	@SuppressLint("InflateParams")
	public void onClick(final ShelfItem item){		
		this.item = item;
		
		int age = getIntent().getIntExtra("age", 0);
		boolean available = item.isAvailable(age);
		
		// The item decides availability for this age; an unavailable item only shows its message.
		if(!available){
			showNotificationDialog(item.getMessage(), R.string.app_name, R.string.ok);
		}else{
			// In-app purchase items are sold in ShopActivity, not through the credit popup.
			if(item.isIapProduct()){				
				Intent intent = new Intent(this, ShopActivity.class);
				startActivity(intent);				
			}else{
				final View content = LayoutInflater.from(this).inflate(R.layout.buy_popup, null);
		
				ImageView product = ImageView.class.cast(content.findViewById(R.id.product));
				product.setImageResource(item.getImageScaled());

				TextView price = TextView.class.cast(content.findViewById(R.id.price));
				price.setText(String.valueOf(getProductPrice(item.getProductId())));

				TextView description = TextView.class.cast(content.findViewById(R.id.description));
				description.setText(item.getDescription());
		
				View close = content.findViewById(R.id.close);		
				close.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						dialog.dismiss();	
					}
				});
		
				View buy = content.findViewById(R.id.buy);		
				buy.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// Uses the item captured at tap time, while onProductBought relies on the
						// item field set in onClick.
						buyProduct(item);	
					}
				});
		
				showDialog(content);			
			}
		}
	}
	
	/**
	 * Sizes the popup to the full display width, with height equal to the display height minus the
	 * gap between the visible frame's top and the content view's top, and shows it at that gap.
	 * For example, a 1920-pixel display with the content top at 80 and the frame top at 0 gives a
	 * popup 1840 high, placed at y 80.
	 */
	private void showDialog(final View content) {
		Rect rectgle = new Rect();
		Window window= getWindow();
		window.getDecorView().getWindowVisibleDisplayFrame(rectgle);
		int contentViewTop= window.findViewById(android.R.id.content).getTop();
		int titleBarHeight= contentViewTop - rectgle.top;
		
		Display display = ((WindowManager) getSystemService(Activity.WINDOW_SERVICE)).getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        
        int height = size.y - titleBarHeight;
		dialog = new PopupWindow(this);
		dialog.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		dialog.setAnimationStyle(R.style.AnimationDialog);
		dialog.setContentView(content);
		dialog.setWidth(size.x);
		dialog.setHeight(height);		 
		// Touching outside the popup closes it.
		dialog.setOutsideTouchable(true);
		dialog.showAtLocation((View) findViewById(R.id.shelf_one), Gravity.NO_GRAVITY, 0, titleBarHeight);
	}

	private void buyProduct(final ShelfItem item){
		// The spinner stays up until onProductBought dismisses it.
		this.spinner.show();
		new BuyProductAsyncTask(this, true).execute(item.getProductId());
	}	
	
	/**
	 * The PostExecute annotation ties this method to the completion of BuyProductAsyncTask.
	 */
	@PostExecute(executeClass = BuyProductAsyncTask.class)
	public void onProductBought(final BuyProductAsyncTask asyncTask){	
		this.spinner.dismiss();
		
		final Response result = asyncTask.getResult();
		
		// A null result only hides the spinner. A response with a type is an error:
		// "balance_error" shows the no-credits text, and any other type shows the response
		// message.
		if(result != null){		
			if(result.getType() != null){
				final String message = "balance_error".equals(result.getType()) ? getString(R.string.no_credits) : result.getMessage();
				showCreditsDialog(message);									
			}else{		
				final String message = getString(item.getName());
				// Only the success branch passes the product id and response to acceptPurchase,
				// using the item name as both message arguments.
				acceptPurchase(asyncTask.getProductId(), result, message, message);		
				dialog.dismiss();
				
				updateShelf();
			}		
		}
	}
	
	@Override
	public void onBackPressed(){
		// Back first closes an open popup and clears the field; the screen is left only when no
		// popup is showing.
		if(dialog != null && dialog.isShowing()){
			dialog.dismiss();
			dialog = null;
		}else{
			super.onBackPressed();
		}
	}
}
