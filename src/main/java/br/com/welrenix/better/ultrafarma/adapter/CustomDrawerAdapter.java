/*
 * Builds each row of a navigation drawer list from one layout resource and wires its views to open
 * social profiles, websites, phone calls or in-app screens. getView inflates the layout only when
 * no recycled row is given, caches the looked-up views in a DrawerItemHolder kept as the row's
 * tag, then attaches click listeners on every call. The constructor's Context is cast to Activity
 * to get the inflater and starts every intent, so it must be an Activity. Each social link tries
 * the native app first and falls back to a web address: Twitter by catching the failed start,
 * Facebook through getOpenFacebookIntent, and Instagram through isIntentAvailable.
 */
package br.com.welrenix.better.ultrafarma.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.welrenix.better.ultrafarma.NewsLetter_;
import br.com.welrenix.better.ultrafarma.R;
import br.com.welrenix.better.ultrafarma.Sac_;
import br.com.welrenix.better.ultrafarma.drawer.DrawerItem;

import java.util.List;

public class CustomDrawerAdapter extends ArrayAdapter<DrawerItem> {

	/**
	 * Kept for inflating rows and launching every intent; the cast in getView requires an Activity
	 * here.
	 */
	Context context;
	List<DrawerItem> drawerItemList;
	int layoutResID;

	public CustomDrawerAdapter(Context context, int layoutResourceID,
			List<DrawerItem> listItems) {
		super(context, layoutResourceID, listItems);
		this.context = context;
		this.drawerItemList = listItems;
		this.layoutResID = layoutResourceID;

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		DrawerItemHolder drawerHolder;
		View view = convertView;

		// A null convertView means there is no recycled row, so the layout is inflated and every
		// child looked up once.
		if (view == null) {
			LayoutInflater inflater = ((Activity) context).getLayoutInflater();
			drawerHolder = new DrawerItemHolder();

			// attachToRoot is false because the list adds the returned row to the parent itself.
			view = inflater.inflate(layoutResID, parent, false);
			drawerHolder.imgBtnNewsletterMais = (ImageView) view
					.findViewById(R.id.imgBtnNewsletterMais);
			drawerHolder.tvTwitter = (TextView) view.findViewById(R.id.tvTwitter);
			drawerHolder.tvFacebook = (TextView) view.findViewById(R.id.tvFacebook);
			drawerHolder.tvInstagram = (TextView) view.findViewById(R.id.tvInstagram);
			drawerHolder.tvBlog = (TextView) view.findViewById(R.id.tvBlog);
			
			drawerHolder.tvTelefoneTelevendas = (TextView) view
					.findViewById(R.id.tvTelefoneTelevendas);
			drawerHolder.tvAtendimento = (TextView) view
					.findViewById(R.id.tvAtendimento);
			drawerHolder.tvSac = (TextView) view
					.findViewById(R.id.tvSac);
			drawerHolder.tvRahdaCosmeticos = (TextView) view
					.findViewById(R.id.tvRahdaCosmeticos);
			drawerHolder.tvUltraOtica = (TextView) view
					.findViewById(R.id.tvUltraOtica);
			drawerHolder.tvUltraFormulas = (TextView) view
					.findViewById(R.id.tvUltraFormulas);
			drawerHolder.tvUltraFitness = (TextView) view
					.findViewById(R.id.tvUltraFitness);
			drawerHolder.tvBetterYounger = (TextView) view
					.findViewById(R.id.tvBetterYounger);

			// Storing the holder as the tag lets a recycled row skip all the findViewById calls.
			view.setTag(drawerHolder);

		} else {
			drawerHolder = (DrawerItemHolder) view.getTag();

		}

		// Listeners are assigned on every getView call, so a recycled row has its previous
		// listeners replaced, not stacked.
		drawerHolder.imgBtnNewsletterMais.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NewsLetter_.intent(context).start();
			}
		});

		
		drawerHolder.tvTwitter.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				final String twitter_user_name = "examplestore";

				// If no installed app handles the twitter scheme, startActivity throws
				// ActivityNotFoundException and the catch opens the web profile instead.
				try
				{    
				    context.startActivity(new Intent(Intent.ACTION_VIEW, 
				    Uri.parse("twitter://user?screen_name="+twitter_user_name)));
				}
				catch (Exception e)
				{  
				        context.startActivity(new Intent(Intent.ACTION_VIEW, 
				        Uri.parse("https://twitter.com/#!/"+twitter_user_name)));
				}	
			}
		});
		
		drawerHolder.tvFacebook.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// getOpenFacebookIntent picks between the app profile URI and the web page.
				Intent facebookIntent = getOpenFacebookIntent(context); 
				
			    context.startActivity(facebookIntent);
				
			}
		});
		
		drawerHolder.tvInstagram.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// setPackage limits this intent to the Instagram app, so isIntentAvailable checks
				// that it resolves before starting; otherwise the plain web URL is opened.
				Uri uri = Uri.parse("http://instagram.com/_u/ExampleStore");
				Intent insta = new Intent(Intent.ACTION_VIEW, uri);
				insta.setPackage("com.instagram.android");

				if (isIntentAvailable(context, insta)) {
					context.startActivity(insta);
				} else {
					context.startActivity(new Intent(Intent.ACTION_VIEW, 
					        Uri.parse("http://instagram.com/ExampleStore")));
				}				
				
			}
		});
		
		
		drawerHolder.tvBlog.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent blog = new Intent(Intent.ACTION_VIEW, Uri.parse("http://journal.example/"));
			    context.startActivity(blog);
				
			}
		});
		
		
		// ACTION_CALL places the call directly instead of opening the dialer, and Android requires
		// the CALL_PHONE permission for it.
		drawerHolder.tvTelefoneTelevendas.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Log.d("TELEVENDAS-CLICADO", "TELEVENDAS-CLICADO");
				Intent callIntent = new Intent(Intent.ACTION_CALL);
				callIntent.setData(Uri.parse("tel:01155550100"));
				context.startActivity(callIntent);
			}
		});
		
		drawerHolder.tvAtendimento.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.d("ATENDIMENTO-CLICADO","ATENDIMENTO-CLICADO");				
				Intent callIntent = new Intent(Intent.ACTION_CALL);
				callIntent.setData(Uri.parse("tel:01155550199"));
				context.startActivity(callIntent);	
			}
		});

		drawerHolder.tvSac.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				Sac_.intent(context).start();
				

			}
		});
		drawerHolder.tvRahdaCosmeticos.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Like the other site links below, this opens in whichever app handles http URLs.
				Intent blog = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.beauty.example/"));
			    context.startActivity(blog);
			}
		});

		drawerHolder.tvUltraOtica.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent blog = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.eyewear.example/"));
			    context.startActivity(blog);
			}
		});

		drawerHolder.tvUltraFormulas.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent blog = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.compounding.example/"));
			    context.startActivity(blog);
			}
		});

		drawerHolder.tvUltraFitness.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent blog = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.gym.example/"));
			    context.startActivity(blog);
			}
		});

		drawerHolder.tvBetterYounger.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent blog = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.wellness.example/"));
			    context.startActivity(blog);
			}
		});

		
		
		// The row is returned either newly inflated or recycled, with listeners already set.
		return view;
	}
	
	
	//Recolhe a intent necessaria para abrir o facebook no caso de ter o aplicativo no cliente
	//caso contrario abre uma pagina web com a url do facebook
	public static Intent getOpenFacebookIntent(Context context) {

	    // getPackageInfo throws NameNotFoundException when the Facebook app is missing, so
	    // reaching the return means it is installed. Any exception falls through to the web page.
	    try {
	        context.getPackageManager()
	        	   .getPackageInfo("com.facebook.katana", 0); 
	        return new Intent(Intent.ACTION_VIEW, Uri.parse("fb://profile/000000000000000"));
	    } catch (Exception e) {
	        return new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/examplepage"));
	    }
	}
	
	
	/**
	 * Lists the activities that can handle the intent. MATCH_DEFAULT_ONLY keeps only those
	 * accepting CATEGORY_DEFAULT, which is how startActivity resolves, so a non-empty list means
	 * the start will succeed.
	 */
	private boolean isIntentAvailable(Context ctx, Intent intent) {
	    final PackageManager packageManager = ctx.getPackageManager();
	    List<ResolveInfo> list = packageManager.queryIntentActivities(intent,
	            PackageManager.MATCH_DEFAULT_ONLY);
	    return list.size() > 0;
	}

	/**
	 * Holds one reference per clickable view of a row so a recycled row needs no new lookups.
	 */
	private static class DrawerItemHolder {
		TextView tvTwitter, tvFacebook, tvInstagram, tvBlog, tvTelefoneTelevendas, tvAtendimento, tvRahdaCosmeticos,
			tvUltraOtica, tvUltraFormulas, tvUltraFitness, tvBetterYounger, tvSac;
		ImageView imgBtnNewsletterMais;
	}
}
