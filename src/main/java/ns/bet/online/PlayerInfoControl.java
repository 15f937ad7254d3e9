/*
 * Builds one seat at the poker table. The XML constructor inflates the player_frame layout into
 * this view, caches its child views, and then places the action label relative to the seat
 * background. The table screen then calls the setters to show a player's name, avatar, chip
 * amount, last action, dealer marker and two hole cards, and calls the clear methods when the seat
 * empties. The one-argument constructor looks the children up without inflating player_frame.
 */
package ns.bet.online;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Custom view contains player avatar, name, action, cards, balance, dealer
 * button, etc
 */

public class PlayerInfoControl extends RelativeLayout {

	/**
	 * Inflation must come before loadViews, because the lookups search the children that inflate
	 * attaches to this layout. loadViews must in turn run before playerActionBelow, which moves
	 * the cached views.
	 */
	public PlayerInfoControl(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.player_frame, this);
		loadViews();
		TypedArray typedArray = context.obtainStyledAttributes(attributeSet, R.styleable.PlayerInfoControl);
		// The attribute defaults to false, so by default the action label goes below the
		// background, and true puts the background below the label. Recycling the TypedArray
		// afterwards hands it back to the framework.
		playerActionBelow(typedArray.getBoolean(R.styleable.PlayerInfoControl_blindByAnteTop, false) == false);
		typedArray.recycle();
	}

	/*
	 * If true, place player action below the player background image,
	 * otherwise place the background image below the player action
	 */

	private void playerActionBelow(boolean playerActionBelow) {
		// These defaults describe the attribute-true case, in which the background image is the
		// view that moves under the action label.
		View vBelow = playerLayout;
		int aboveLayoutId = R.id.playerAction;
		boolean dealerBtnPlayerActionBelow = false;
		if (playerActionBelow) {
			// player action goes below the player background image
			vBelow = playerAction;
			aboveLayoutId = R.id.playerLayout;
			dealerBtnPlayerActionBelow = true;
		}
		// The cast requires both movable views to be direct children of a RelativeLayout in
		// player_frame. addRule adds BELOW without clearing any rules set in XML.
		RelativeLayout.LayoutParams layoutParams = (LayoutParams) vBelow.getLayoutParams();
		layoutParams.addRule(RelativeLayout.BELOW, aboveLayoutId);
		// Margins are zeroed only when the background image is the view being moved.
		if (!playerActionBelow) {
			// remove margins on the player background image
			layoutParams.setMargins(0, 0, 0, 0);
		}
		vBelow.setLayoutParams(layoutParams);
		// The dealer button's margins are reset only when the label goes below the background.
		if (dealerBtnPlayerActionBelow) {
			// reset margins on dealer button
			layoutParams = (LayoutParams) dealer.getLayoutParams();
			layoutParams.setMargins(0, 0, 0, 0);
			dealer.setLayoutParams(layoutParams);
		}
	}

	public PlayerInfoControl(Context context) {
		super(context);
		loadViews();
	}

	/**
	 * Child views cached by loadViews; every setter below writes straight to one of them.
	 */
	private TextView playerName, playerAmount, playerAction;
	private ImageView playerAvatar;
	private ProgressBar progresUserCards;
	private ImageView firstCard, secondCard;
	private ImageView playerLayout;
	private ImageView dealer;

	private void loadViews() {

		playerName = (TextView) findViewById(R.id.playerName);
		playerAvatar = (ImageView) findViewById(R.id.playerAvatar);
		firstCard = (ImageView) findViewById(R.id.card1);
		secondCard = (ImageView) findViewById(R.id.card2);
		playerAmount = (TextView) findViewById(R.id.playerAmount);
		playerLayout = (ImageView) findViewById(R.id.playerLayout);
		playerAction = (TextView) findViewById(R.id.playerAction);
		dealer = (ImageView) findViewById(R.id.dealer);
		progresUserCards = (ProgressBar) findViewById(R.id.progresUserCards);

	}

	public void setPlayerName(String name) {
		playerName.setText(name);
	}

	/**
	 * The avatar is drawn as the view's background rather than its image, so clearPlayerView
	 * clears it the same way.
	 */
	public void setplayerAvatar(BitmapDrawable icon) {
		playerAvatar.setBackgroundDrawable(icon);
	}

	public void setFirstCard(int cardID) {
		firstCard.setImageResource(cardID);
	}

	public void setFirstCardBackground(int color) {
		firstCard.setBackgroundColor(color);
	}

	public void setFirstCard(Bitmap card) {
		firstCard.setImageBitmap(card);
	}

	/**
	 * When active is false the given padding is ignored and the card goes back to zero padding,
	 * the same state clearPlayerView leaves.
	 */
	public void setFirstCardPadding(int paddingLeft, int paddingTop, int paddingRight, int paddingBottom, boolean active) {
		if (active)
			firstCard.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
		else
			firstCard.setPadding(0, 0, 0, 0);

	}

	/**
	 * Only the value 1 shows the spinner; any other number hides it with GONE, which
	 * getCardProgressStatus reads back as 0.
	 */
	public void showCardDialog(int progress) {
		if (progress == 1) {
			progresUserCards.setVisibility(View.VISIBLE);
		} else {
			progresUserCards.setVisibility(View.GONE);
		}

	}

	public void setSecondCard(int cardID) {
		secondCard.setImageResource(cardID);
	}

	public void setSecondCardBackground(int color) {
		secondCard.setBackgroundColor(color);
	}

	public void setSecondCard(Bitmap card) {
		secondCard.setImageBitmap(card);
	}

	public void setSecondCardPadding(int paddingLeft, int paddingTop, int paddingRight, int paddingBottom, boolean active) {
		if (active)
			secondCard.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
		else
			secondCard.setPadding(0, 0, 0, 0);
	}

	public void cleanUserCards() {
		firstCard.setImageBitmap(null);
		secondCard.setImageBitmap(null);
	}

	public void setPlayerAmount(String amount) {
		playerAmount.setText(amount);
	}

	public void setPlayerAction(String action) {
		playerAction.setText(action);
	}

	public void setPlayerActionBackground(int id) {
		playerAction.setBackgroundResource(id);
	}

	public void setPlayerActionVisibility(int visibility) {
		playerAction.setVisibility(visibility);
	}

	public void setPlayerLayoutBackground(int id) {
		playerLayout.setBackgroundResource(id);
	}

	public void setDealer(int id) {
		dealer.setImageResource(id);
	}

	public void clearDealer() {
		dealer.setImageBitmap(null);
	}

	/**
	 * Only GONE counts as hidden, so a spinner made INVISIBLE elsewhere still reports 1.
	 */
	public int getCardProgressStatus() {
		if (progresUserCards.getVisibility() == View.GONE) {
			return 0;
		} else {
			return 1;
		}
	}

	/**
	 * Unlike clearPlayerView, this leaves the name, amount, action and dealer marker as they are.
	 */
	public void removeCardsAndSetBackground(int id) {
		playerLayout.setBackgroundResource(id);
		firstCard.setImageDrawable(null);
		secondCard.setImageDrawable(null);
	}

	/**
	 * ImageView alpha runs from 0 to 255, so 90 dims both cards to about a third of full opacity
	 * (90/255 ≈ 0.35) until cleanLeavemyCards is called.
	 */
	public void leavemyCards(int id) {
		playerLayout.setBackgroundResource(id);
		firstCard.setAlpha(90);
		secondCard.setAlpha(90);
	}

	public void cleanLeavemyCards() {
		// 250 is just short of fully opaque at 255.
		firstCard.setAlpha(250);
		secondCard.setAlpha(250);
	}

	/**
	 * Returns the seat to its empty look with the sit background and resets card padding, but
	 * leaves the card spinner as it was.
	 */
	public void clearPlayerView() {
		playerName.setText("");
		playerAvatar.setBackgroundDrawable(null);
		firstCard.setImageDrawable(null);
		secondCard.setImageDrawable(null);
		playerAmount.setText("");
		playerAction.setVisibility(INVISIBLE);
		playerAction.setText("");
		dealer.setImageBitmap(null);
		playerAction.setBackgroundDrawable(null);
		playerLayout.setBackgroundResource(R.drawable.sit);
		firstCard.setPadding(0, 0, 0, 0);
		secondCard.setPadding(0, 0, 0, 0);
	}

	/**
	 * Does the same reset with the sit_bez_sita background and hides the card spinner, but leaves
	 * card padding untouched.
	 */
	public void clearPlayerViewTournament() {
		playerName.setText("");
		playerAvatar.setBackgroundDrawable(null);
		firstCard.setImageDrawable(null);
		secondCard.setImageDrawable(null);
		playerAmount.setText("");
		playerAction.setVisibility(INVISIBLE);
		playerAction.setText("");
		dealer.setImageBitmap(null);
		playerAction.setBackgroundDrawable(null);
		playerLayout.setBackgroundResource(R.drawable.sit_bez_sita);
		progresUserCards.setVisibility(View.GONE);
	}

}
