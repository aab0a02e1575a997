/*
 * Lets the user pick a prize and its type for a job, then returns the choice to the screen that
 * opened this one. The current prize id, prize name and prize type come from the launching intent,
 * along with a flag for showing the type chooser. Goods are picked in CompanyGoodsSelect, and the
 * result comes back through onActivityResult. Clicking one of two rows sets the type to 1 or 2.
 * The remove action clears everything. The fields distributeId, prizeName and prizeType hold the
 * selection that the listeners share, and Sure writes them back into the same intent with
 * RESULT_OK.
 */
package com.velnoto.company;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velnoto.company.i.NoDoubleClickListener;
import com.velnoto.company.utils.CommonUtil;

public class CommonwealJobPrizeSelect extends BaseActivity
{
	public static CommonwealJobPrizeSelect instance;
	/**
	 * Request code for the goods picker. onActivityResult matches on it.
	 */
	private static int TO_SELECT_GOODS = 1;
	private String distributeId;
	/**
	 * 1 is a one-time prize and 2 is a per-count prize. 0 only appears after Remove and means no
	 * type is chosen yet.
	 */
	private int prizeType =1;
	private String prizeName;
	/**
	 * The launching intent is reused as the result intent. Extras that Sure does not overwrite
	 * reach the caller unchanged.
	 */
	private Intent lastIntent;
	
	private TextView tvPrizeRemove;
	private TextView tvPrizeName;
	private TextView tvPrizeTypeTip;
	private ImageView imgPrizeType1;
	private ImageView imgPrizeType2;
	private TextView tvPrizeType1;
	private TextView tvPrizeType2;
	
    @Override
	protected void onCreate(Bundle savedInstanceState)
	{
	    super.onCreate(savedInstanceState);
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
	    setContentView(R.layout.commonweal_job_prize_select);
	    
	    // The listeners use this static reference as their Context and to finish the screen. Each
	    // onCreate replaces it.
	    instance = this;
	    
	    // initControls must run first, because loadData reads the fields and views it assigns.
	    initControls();
	    loadData();
	}
    @Override
    protected void onResume()
    {
        super.onResume();
    }
    private void initControls()
    {
		lastIntent = getIntent();
		
        distributeId = lastIntent.getStringExtra("PrizeDistributeID");
        prizeName =  lastIntent.getStringExtra("PrizeName");
        prizeType =  lastIntent.getIntExtra("PrizeType", 1);
        // A type of 0 from the caller is treated as 1, so the screen always opens with a type.
        // Inside this screen, only Remove sets it back to 0.
        if(prizeType == 0)
        	prizeType = 1;
        // A value of 1 makes the type row and tip visible. Any other value leaves them as the
        // layout declares.
        int showPrizeType = lastIntent.getIntExtra("ShowPrizeType", 0);
        
        View tvPrizeSelect = findViewById(R.id.tvPrizeSelect);
        tvPrizeSelect.setOnClickListener(new NoDoubleClickListener() {
			
			@Override
			public void onNoDoubleClick(View v) {
				Intent toPrizeSelect = new Intent(instance,CompanyGoodsSelect.class);
				startActivityForResult(toPrizeSelect, TO_SELECT_GOODS);
			}
		});
        
        tvPrizeRemove = (TextView) findViewById(R.id.tvPrizeRemove);
        tvPrizeRemove.setOnClickListener(new NoDoubleClickListener() {
			
			@Override
			public void onNoDoubleClick(View v) {
				imgPrizeType1.setImageDrawable(getResources().getDrawable(R.mipmap.icon_radio_selected_no));
				imgPrizeType2.setImageDrawable(getResources().getDrawable(R.mipmap.icon_radio_selected_no));
				tvPrizeType1.setTextColor(getResources().getColor(R.color.text_999));
				tvPrizeType2.setTextColor(getResources().getColor(R.color.text_999));
				tvPrizeName.setText("");
				tvPrizeTypeTip.setText("");
				tvPrizeRemove.setVisibility(View.GONE);
				// Remove puts the screen into the empty-id state that Sure returns as "no prize".
				// Setting prizeType to 0 makes a later goods pick default the type to 1.
				distributeId = "";
				prizeName = "";
				prizeType = 0;
			}
		});
        
        RelativeLayout layoutPrizeType = (RelativeLayout) findViewById(R.id.layoutPrizeType);
        tvPrizeName = (TextView) findViewById(R.id.tvPrizeName);
        tvPrizeTypeTip = (TextView) findViewById(R.id.tvPrizeTypeTip);
        imgPrizeType1 = (ImageView) findViewById(R.id.imgPrizeType1);
        imgPrizeType2 = (ImageView) findViewById(R.id.imgPrizeType2);
        tvPrizeType1 = (TextView) findViewById(R.id.tvPrizeType1);
        tvPrizeType2 = (TextView) findViewById(R.id.tvPrizeType2);
        
        if(showPrizeType == 1)
        {
        	layoutPrizeType.setVisibility(View.VISIBLE);
        	tvPrizeTypeTip.setVisibility(View.VISIBLE);
        }
        
        View layoutPrizeType1 = findViewById(R.id.layoutPrizeType1);
        layoutPrizeType1.setOnClickListener(new NoDoubleClickListener() {
			
			@Override
			public void onNoDoubleClick(View v) {
				imgPrizeType1.setImageDrawable(getResources().getDrawable(R.mipmap.icon_radio_selected));
				imgPrizeType2.setImageDrawable(getResources().getDrawable(R.mipmap.icon_radio_selected_no));
				tvPrizeType1.setTextColor(getResources().getColor(R.color.text_333));
				tvPrizeType2.setTextColor(getResources().getColor(R.color.text_999));
				tvPrizeTypeTip.setText("一次性奖品：工作完成后，只能获得一次奖励机会，多次工作不会增加奖励次数");
				prizeType = 1;
			}
		});
        
        View layoutPrizeType2 = findViewById(R.id.layoutPrizeType2);
        layoutPrizeType2.setOnClickListener(new NoDoubleClickListener() {
			
			@Override
			public void onNoDoubleClick(View v) {
				imgPrizeType1.setImageDrawable(getResources().getDrawable(R.mipmap.icon_radio_selected_no));
				imgPrizeType2.setImageDrawable(getResources().getDrawable(R.mipmap.icon_radio_selected));
				tvPrizeType1.setTextColor(getResources().getColor(R.color.text_999));
				tvPrizeType2.setTextColor(getResources().getColor(R.color.text_333));	
				tvPrizeTypeTip.setText("按次数奖品：每次工作确认后，都会获得一次奖品奖励，如果奖品数量有限，请谨慎选择");
				prizeType = 2;
			}
		});
        
        View btnSure  = findViewById(R.id.btnSure);
        btnSure.setOnClickListener(new NoDoubleClickListener() {
			
			@Override
			public void onNoDoubleClick(View v) {
				// With an empty id, the result is always "no prize": type 0 and an empty name,
				// whatever radio is lit. With an id but type 0, Sure stops with a toast. After
				// Remove followed by a goods pick, onActivityResult has already set the type to 1,
				// so Sure passes.
				if(distributeId.equals(""))
				{
					prizeType = 0;
					prizeName = "";
				}
				else if(prizeType == 0)
				{
					CommonUtil.showToast(instance, "请选择奖品类型");
					return;
				}
				
				// Results go back under the same keys that initControls read.
				lastIntent.putExtra("PrizeDistributeID", distributeId);
				lastIntent.putExtra("PrizeName", prizeName);
				lastIntent.putExtra("PrizeType", prizeType);
				setResult(RESULT_OK,lastIntent);
				instance.finish();
			}
		});
        
        View btnBack  = findViewById(R.id.btnBack);
        btnBack.setOnClickListener(new NoDoubleClickListener() {
			
			@Override
			public void onNoDoubleClick(View v) {
				instance.finish();
			}
		});
    }
	private void loadData()
	{
		// Restores a preselected prize. Only type 2 redraws the radios. Type 1 leaves them as the
		// layout draws them.
		if(!distributeId.equals(""))
		{
			tvPrizeName.setText(prizeName);
			tvPrizeRemove.setVisibility(View.VISIBLE);
		}
		else
			tvPrizeRemove.setVisibility(View.GONE);
		
		if(prizeType ==2)
		{
			imgPrizeType1.setImageDrawable(getResources().getDrawable(R.mipmap.icon_radio_selected_no));
			imgPrizeType2.setImageDrawable(getResources().getDrawable(R.mipmap.icon_radio_selected));
			tvPrizeType1.setTextColor(getResources().getColor(R.color.text_999));
			tvPrizeType2.setTextColor(getResources().getColor(R.color.text_333));	
			tvPrizeTypeTip.setText("按次数奖品：每次工作确认后，都会获得一次奖品奖励，如果奖品数量有限，请谨慎选择");
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		// Any result other than RESULT_OK keeps the previous selection.
		if(resultCode == Activity.RESULT_OK)
		{
			if(requestCode == TO_SELECT_GOODS)
			{
				// The picker returns its values under DistributeID and GoodsName, not the keys
				// this screen uses.
				distributeId = data.getStringExtra("DistributeID");
				prizeName = data.getStringExtra("GoodsName");
				tvPrizeName.setText(prizeName);	
				tvPrizeRemove.setVisibility(View.VISIBLE);
				// The type defaults to 1 only when none is chosen, so an existing choice of 2
				// survives picking different goods.
				if(prizeType == 0)
				{
					imgPrizeType1.setImageDrawable(getResources().getDrawable(R.mipmap.icon_radio_selected));
					imgPrizeType2.setImageDrawable(getResources().getDrawable(R.mipmap.icon_radio_selected_no));
					tvPrizeType1.setTextColor(getResources().getColor(R.color.text_333));
					tvPrizeType2.setTextColor(getResources().getColor(R.color.text_999));
					tvPrizeTypeTip.setText("一次性奖品：工作完成后，只能获得一次奖励机会，多次工作不会增加奖励次数");
					prizeType = 1;
				}
			}
			
		}
	}
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back finishes without calling setResult, so the caller receives RESULT_CANCELED.
        // Returning true consumes the key.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
        	instance.finish();
    		return true;
        }        
        return super.onKeyDown(keyCode, event);
    }
}
