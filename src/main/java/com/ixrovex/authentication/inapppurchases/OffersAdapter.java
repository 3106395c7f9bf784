/*
 * Binds a list of offers to card views for the offers screen and wires each card's button. For the
 * ad offer, the button opens the ad page with two values from the offers activity and closes that
 * activity. For any other offer, it starts a store purchase, and the result decides between
 * finishing the offer flow and showing a toast.
 */
package com.ixrovex.authentication.inapppurchases;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrovex.authentication.CartAbandonActivity;
import com.ixrovex.authentication.R;
import com.ixrovex.authentication.management.AuthManager;
import com.ixrovex.authentication.subscription.models.Offer;
import com.ixrovex.subscription.apiutils.Flows;

import java.util.ArrayList;

/**
 * The offers as cards: name, text, price and a button that buys through the store (request 10001) or, for the
 * "watch an ad" offer, opens the advertiser's page.
 */
public class OffersAdapter extends RecyclerView.Adapter<OffersAdapter.ViewHolder> {
    /**
     * Request code handed to the store purchase flow.
     */
    private static final int PURCHASE_REQUEST = 10001;
    private final OffersActivity activity;
    private final ArrayList<Offer> offers;

    public OffersAdapter(OffersActivity activity, int layoutId, ArrayList<Offer> offers) {
        this.activity = activity;
        this.offers = offers;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView text;
        final Button buy;

        ViewHolder(View view) {
            super(view);
            name = (TextView) view.findViewById(R.id.offer_name);
            text = (TextView) view.findViewById(R.id.offer_text);
            buy = (Button) view.findViewById(R.id.offer_buy);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent for its layout params but not attached, since RecyclerView
        // attaches it.
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.offer_card, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final Offer offer = offers.get(position);
        holder.name.setText(offer.getName());
        holder.text.setText(offer.getText());
        // The price is the button's label.
        holder.buy.setText(offer.getPrice());
        // The listener is set on every bind and captures the offer at this position, so a recycled
        // card never buys the offer it showed before.
        holder.buy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (offer.getType() == Offer.Type.ViewAd) {
                    Intent intent = new Intent(activity, CartAbandonActivity.class);
                    intent.putExtra("CartAbandonAd", activity.getCartAbandonActivity());
                    intent.putExtra("k_target_id_cart_abandon", activity.getCartAbandonTargetFragmentID());
                    activity.startActivity(intent);
                    // Finishing takes the offers screen off the back stack, and the return skips
                    // the purchase.
                    activity.finish();
                    return;
                }
                Flows.performGooglePlayPurchase(activity, offer, PURCHASE_REQUEST, new AuthManager.CompletionListener() {
                    @Override
                    public void onCompletion(AuthManager.AuthResponse response, String message) {
                        // Only success ends the flow. An owned item gets a fixed message, any
                        // other response shows the message it came with, and a null message shows
                        // nothing.
                        if (response == AuthManager.AuthResponse.Success) {
                            activity.offerFlowComplete(true);
                        } else if (response == AuthManager.AuthResponse.ItemAlreadyOwned) {
                            Toast.makeText(activity, R.string.offer_already_owned, Toast.LENGTH_LONG).show();
                        } else if (message != null) {
                            Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });
    }

    @Override
    public int getItemCount() {
        return offers.size();
    }
}
