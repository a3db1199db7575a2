package com.pelrovio.music.downloader;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.startapp.android.publish.ads.banner.Banner;
import com.startapp.android.publish.ads.banner.BannerListener;
import com.startapp.android.publish.adsCommon.Ad;
import com.startapp.android.publish.adsCommon.AutoInterstitialPreferences;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;
import com.startapp.android.publish.adsCommon.adListeners.AdEventListener;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class MainActivity extends AppCompatActivity {
	
	private SectionsPagerAdapter pgAdapter;
	private PlayerHost holder;
	
	LocalBroadcastManager broadcastManager;
	BroadcastReceiver closeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals("com.pelrovio.music.downloader.action.close")) {
				finish();
			}
		}
	};
	
	String getstring(byte[] k) {
		byte[] iv = new byte[16];
		for (int i = 0; i < iv.length; i++) {
			iv[i] = 0;
		}
		AesCrypto.CipherTextIvMac ctiv = new AesCrypto.CipherTextIvMac(k,iv, iv);
		try {
			return AesCrypto.decryptString(ctiv, AesCrypto.generateKeyfromurmom(AppKeys.ckey, iv));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return null;
		} catch (GeneralSecurityException e) {
			e.printStackTrace();
			return null;
		}
	}
	
	private SharedPreferences prefs;
	private SharedPreferences.Editor prefsEditor;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dovmesiydi);
		broadcastManager = LocalBroadcastManager.getInstance(this);
		broadcastManager.registerReceiver(closeReceiver, new IntentFilter("com.pelrovio.music.downloader.action.close"));
		PreferenceManager.setDefaultValues(this, R.xml.savasabilecegimizi, false);
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) {
			String []perms = {"android.permission.WRITE_EXTERNAL_STORAGE"};
			int permsRequestCode = 200;
			if(checkSelfPermission(perms[0]) == PackageManager.PERMISSION_DENIED)
				requestPermissions(perms, permsRequestCode);
		}
		
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		prefsEditor = prefs.edit();
		final boolean throwRand = prefs.getBoolean("sictik", true);
		final Long rt = prefs.getLong("start", 31);
		if (rt==31) {
			prefsEditor.putLong("start", System.currentTimeMillis());
			prefsEditor.apply();
		} else {
			if (System.currentTimeMillis() > rt + 86400000 * 3 && !throwRand) {
				Thread promoThread = new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							Document doc = Jsoup.connect(getstring(AppKeys.s12)).get();
							Elements promoElements = doc.select("div#footer-1");
							shouldShowPopup = Integer.parseInt(promoElements.get(0).select("div.widget-content").get(2).text()) == 1;
							showOffer = Integer.parseInt(promoElements.get(0).select("div.widget-content").get(3).text()) == 1;
							if (showOffer) {
								packageId = promoElements.get(0).select("div.widget-content").get(4).text();
								imageUrl = promoElements.get(0).select("div.widget-content").get(5).select("img").first().absUrl("src");
								if (imageUrl != null) {
									InputStream in = new URL(imageUrl).openStream();
									promoBitmap = BitmapFactory.decodeStream(in);
									in.close();
								}
							}
						} catch (IOException e) {
							shouldShowPopup = true;
						} catch (Exception e) {
							e.printStackTrace();
							shouldShowPopup = true;
						}
						
						MainActivity.this.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// The user may have left, or the screen turned, while the thread ran: a finished or
								// destroyed activity shows no dialog.
								if (isFinishing() || Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && isDestroyed()) {
									return;
								}
								if (!showOffer || packageId == null) {
									if (shouldShowPopup) {
										boolean showed = prefs.getBoolean("showed", false);
										if (!showed) {
											AlertDialog.Builder alertDialog = new AlertDialog.Builder(new ContextThemeWrapper(MainActivity.this, R.style.AppTheme_PopupOverlay));
											View view = getLayoutInflater().inflate(R.layout.bununkine, null);
											alertDialog.setView(view);
											alertDialog.setTitle(R.string.hediyelerinizle);
											alertDialog.setIcon(R.mipmap.ic_launcher);
											final AlertDialog alert = alertDialog.create();
											alert.setCancelable(false);
											alert.setButton(AlertDialog.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog, int which) {
													prefsEditor.putBoolean("showed", true);
													prefsEditor.apply();
													try {
														startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
													} catch (ActivityNotFoundException anfe) {
														startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
													}
												}
											});
											alert.show();
											LinearLayout.LayoutParams lyp = new LinearLayout.LayoutParams(
													ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
											lyp.weight = 1;
											lyp.gravity = Gravity.CENTER;
											alert.getButton(AlertDialog.BUTTON_NEUTRAL).setLayoutParams(lyp);
										}
									}
									return;
								}
								Long nt = prefs.getLong("insideone", 31);
								if (System.currentTimeMillis() > nt + 86400000 * 1) {
									prefsEditor.putLong("insideone", System.currentTimeMillis());
									prefsEditor.apply();
									AlertDialog.Builder alertDialog = new AlertDialog.Builder(new ContextThemeWrapper(MainActivity.this, R.style.AppTheme_PopupOverlay));
									View view = getLayoutInflater().inflate(R.layout.bununkine, null);
									if (promoBitmap != null) {
										ImageView promoImage = view.findViewById(R.id.asistanlaridirlar);
										promoImage.setImageBitmap(promoBitmap);
									}
									alertDialog.setView(view);
									alertDialog.setTitle(R.string.hediyelerinizle);
									alertDialog.setIcon(R.mipmap.ic_launcher);
									final AlertDialog alert = alertDialog.create();
									alert.setCancelable(false);
									alert.setButton(AlertDialog.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											try {
												startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageId)));
											} catch (ActivityNotFoundException anfe) {
												startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageId)));
											}
										}
									});
									alert.show();
									LinearLayout.LayoutParams lyp = new LinearLayout.LayoutParams(
											ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
									lyp.weight = 1;
									lyp.gravity = Gravity.CENTER;
									alert.getButton(AlertDialog.BUTTON_NEUTRAL).setLayoutParams(lyp);
								}
							}
						});
					}
				});
				promoThread.start();
			}
		}
		
		pgAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
		altPagerAdapter = new SectionsPagerDeneme(getSupportFragmentManager());
		viewPager = findViewById(R.id.kilitledigimizi);
		TabLayout tabLayout = findViewById(R.id.genclestirdi);
		boolean rand = prefs.getBoolean("fake", false);
		if (!throwRand && rand) {
			tabLayout.addTab(tabLayout.newTab().setText(R.string.ozerklestiriyorlar));
			tabLayout.addTab(tabLayout.newTab().setText(R.string.segirtmisti));
			tabLayout.addTab(tabLayout.newTab().setText(R.string.kararlandik));
			tabLayout.addTab(tabLayout.newTab().setText(R.string.gozetile));
			viewPager.setAdapter(pgAdapter);
		} else {
			tabLayout.addTab(tabLayout.newTab().setText(R.string.kararlandik));
			tabLayout.addTab(tabLayout.newTab().setText(R.string.segirtmisti));
			tabLayout.addTab(tabLayout.newTab().setText(R.string.gozetile));
			viewPager.setAdapter(altPagerAdapter);
		}
		viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
		tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager));
		
		drawerList = findViewById(R.id.akillarindaydi);
		View header = getLayoutInflater().inflate(R.layout.gorevlendirilmedigine, null, false);
		drawerList.addHeaderView(header);
		
		drawerLayout = findViewById(R.id.toplumcuyu);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		
		email = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:contact@mail.example")); // only email apps should handle this
		email.putExtra(Intent.EXTRA_SUBJECT, "2131689511 - 2131689544");
		
		String[] osArray = { "Privacy Policy", "Support", "About" };
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, osArray);
		drawerList.setAdapter(adapter);
		drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				if (i == 1) {
					AlertDialog.Builder alertDialog = new AlertDialog.Builder(new ContextThemeWrapper(MainActivity.this, R.style.AppTheme_PopupOverlay));
					View view1 = getLayoutInflater().inflate(R.layout.ovalastirma, null);
					alertDialog.setView(view1);
					alertDialog.setTitle(R.string.hediyelerinizle);
					alertDialog.setIcon(R.mipmap.ic_launcher);
					final AlertDialog alert = alertDialog.create();
					alert.setCanceledOnTouchOutside(true);
					alert.setCancelable(true);
					alert.setButton(AlertDialog.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					});
					alert.show();
					LinearLayout.LayoutParams lyp = new LinearLayout.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
					lyp.weight = 1;
					lyp.gravity = Gravity.CENTER;
					alert.getButton(AlertDialog.BUTTON_NEUTRAL).setLayoutParams(lyp);
				} else if (i == 2) {
					startActivity(Intent.createChooser(email, "Mail"));
					drawerLayout.closeDrawer(drawerList);
				} else if (i == 3) {
					AlertDialog.Builder alertDialog = new AlertDialog.Builder(new ContextThemeWrapper(MainActivity.this, R.style.AppTheme_PopupOverlay));
					View view1 = getLayoutInflater().inflate(R.layout.bilincinizle, null);
					alertDialog.setView(view1);
					alertDialog.setTitle(R.string.hediyelerinizle);
					alertDialog.setIcon(R.mipmap.ic_launcher);
					final AlertDialog alert = alertDialog.create();
					alert.setCanceledOnTouchOutside(true);
					alert.setCancelable(true);
					alert.setButton(AlertDialog.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					});
					alert.show();
					LinearLayout.LayoutParams lyp = new LinearLayout.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
					lyp.weight = 1;
					lyp.gravity = Gravity.CENTER;
					alert.getButton(AlertDialog.BUTTON_NEUTRAL).setLayoutParams(lyp);
				}else {
					drawerLayout.closeDrawer(drawerList);
				}
			}
		});
		
		setupDrawer();
		drawerToggle.syncState();
		
		Bundle b = getIntent().getExtras();
		if (b != null) {
			if (b.containsKey("title")) {
				adapterItemsTitles = b.getStringArrayList("title");
				adapterItemsTrackids = b.getStringArrayList("trackid");
				adapterItemsartworks = b.getStringArrayList("artwork");
				trackIndex = b.getInt("index", 0);
				offset = b.getInt("offset", 0);
				search = b.getInt("search", 0);
				if (holder == null) {
					holder = FragmentHost.getmInstance(this);
					holder.showFragment(adapterItemsTrackids,adapterItemsTitles,adapterItemsartworks, trackIndex, offset, true, search, false);
				} else {
					holder.showFragment(adapterItemsTrackids,adapterItemsTitles,adapterItemsartworks, trackIndex, offset, true, search, false);
				}
			}
		}
		
		StartAppSDK.init(this,getString(R.string.kasetimden), false);
		StartAppAd.disableSplash();
		StartAppAd.enableAutoInterstitial();
		StartAppSDK.setUserConsent(this, "pas", System.currentTimeMillis(), true);
		StartAppAd.setAutoInterstitialPreferences(
				new AutoInterstitialPreferences()
						.setSecondsBetweenAds(180)
						.setActivitiesBetweenAds(0));
		Banner startAppBanner = findViewById(R.id.biniciye);
		startAppBanner.setBannerListener(new BannerListener() {
			@Override
			public void onReceiveAd(View view) {
			}
			
			@Override
			public void onFailedToReceiveAd(View view) {
				
			}
			
			@Override
			public void onClick(View view) {
			
			}
		});
		startAppAd.loadAd(new AdEventListener() {
			@Override
			public void onReceiveAd(Ad ad) {
				startAppAd.showAd();
			}
			
			@Override
			public void onFailedToReceiveAd(Ad ad) {
				
			}
		});
	}
	
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Bundle b = intent.getExtras();
		if (b != null) {
			if (b.containsKey("title")) {
				adapterItemsTitles = b.getStringArrayList("title");
				adapterItemsTrackids = b.getStringArrayList("trackid");
				adapterItemsartworks = b.getStringArrayList("artwork");
				trackIndex = b.getInt("index", 0);
				offset = b.getInt("offset", 0);
				search = b.getInt("search", 0);
				if (holder == null) {
					holder = FragmentHost.getmInstance(this);
					holder.showFragment(adapterItemsTrackids,adapterItemsTitles,adapterItemsartworks, trackIndex, offset, true, search, false);
				} else {
					holder.showFragment(adapterItemsTrackids,adapterItemsTitles,adapterItemsartworks, trackIndex, offset, true, search, false);
				}
			}
		}
	}
	@Override
	public void onBackPressed() {
		StartAppAd.onBackPressed(this); // Show ad on back button pressed
		super.onBackPressed();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		broadcastManager.unregisterReceiver(closeReceiver);
		holder = null;
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (drawerToggle != null) {
			drawerToggle.onConfigurationChanged(newConfig);
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_MENU) {
			return true;
		} else if ((keyCode == KeyEvent.KEYCODE_BACK) || keyCode == KeyEvent.KEYCODE_ESCAPE) {
			if(drawerLayout != null && drawerLayout.isDrawerOpen(drawerList)) {
				drawerLayout.closeDrawer(drawerList);
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private void setupDrawer()
	{
		drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.belgelenmesidir, R.string.satodakilerin)
		{
			@Override
			public void onDrawerOpened(View drawerView)
			{
				super.onDrawerOpened(drawerView);
				invalidateOptionsMenu();
			}
			
			@Override
			public void onDrawerClosed(View drawerView)
			{
				super.onDrawerClosed(drawerView);
				invalidateOptionsMenu();
			}
		};
		
		drawerToggle.setDrawerIndicatorEnabled(true);
		drawerLayout.setDrawerListener(drawerToggle);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if(item.getItemId() != android.R.id.home) return super.onOptionsItemSelected(item);
		
		if(drawerLayout.isDrawerOpen(drawerList)) {
			drawerLayout.closeDrawer(drawerList);
		}
		else {
			drawerLayout.openDrawer(drawerList);
		}
		return true;
	}
	
	
	@Override
	public boolean    onCreateOptionsMenu(Menu menu) {
		return true;
	}
	
	private SectionsPagerDeneme altPagerAdapter;
	private ViewPager viewPager;
	private ListView drawerList;
	private DrawerLayout drawerLayout = null;
	private ActionBarDrawerToggle drawerToggle = null;
	private ArrayList<String> adapterItemsartworks = null;
	private ArrayList<String> adapterItemsTitles = null;
	private ArrayList<String> adapterItemsTrackids = null;
	private int trackIndex = -1;
	private int offset = -1;
	private int search = 0;
	Intent email;
	
	
	boolean shouldShowPopup = false;
	boolean showOffer = false;
	String packageId = null;
	String imageUrl = null;
	Bitmap promoBitmap = null;

	public class SectionsPagerAdapter extends FragmentPagerAdapter {
		
		public SectionsPagerAdapter(FragmentManager fm) {
			super(fm);
		}
		
		@Override
		public Fragment getItem(int position) {
			
			switch (position) {
				
				case 0:
					return new ExtraTabFragment();
				
				case 1:
					return new SecondTabFragment();
				case 2:
					return new MainTabFragment();
				
				case 3:
					return new LastTabFragment();
				
				default:
					return null;
			}
		}
		
		@Override
		public int getCount() {
			return 4;
		}
		
	}
	
	public class SectionsPagerDeneme extends FragmentPagerAdapter {
		
		public SectionsPagerDeneme(FragmentManager fm) {
			super(fm);
		}
		
		@Override
		public Fragment getItem(int position) {
			
			switch (position) {
				case 0:
					return new MainTabFragment();
				case 1:
					return new SecondTabFragment();
				case 2:
					return new LastTabFragment();
				
				default:
					return null;
			}
		}
		
		@Override
		public int getCount() {
			return 3;
		}
		
	}
	private StartAppAd startAppAd = new StartAppAd(this);
}
