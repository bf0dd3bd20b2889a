/*
 * Full-screen dialog fragment that shows whether storage-write and notification permissions are
 * granted, with rows and buttons to act on them. onCreateView inflates the layout, finds every
 * required view and keeps them in binding. It also attaches a PermissionActionListener with a
 * distinct code to each clickable view, and onViewCreated then styles the dialog window.
 * refreshPermissionStatus redraws both status rows from the current grant state; it runs on every
 * resume, activity result and permission result. binding is filled by onCreateView, and delegate
 * must be assigned before dismissal. Reading either while unset throws
 * UninitializedPropertyAccessException.
 */
package app.permission;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.button.MaterialButton;

import bindings.PermissionDialogBinding;

import pro.lanreria.android.App;

import kotlin.jvm.internal.Intrinsics;

public final class PermissionDialogFragment
extends DialogFragment
{
	public final int permissionRequestCode;

	/**
	 * Lists only the notification permission; no storage permission appears here.
	 */
	public final String[] requiredPermissions;

	/**
	 * Must be assigned before the dialog is dismissed, or onDismiss throws.
	 */
	public PermissionDelegate delegate;
	/**
	 * Null until onCreateView succeeds, so refreshPermissionStatus must not run earlier.
	 */
	public PermissionDialogBinding binding;

	public PermissionDialogFragment()
	{
		this.permissionRequestCode = 4;
		this.requiredPermissions = new String[]{Manifest.permission.POST_NOTIFICATIONS};
	}

	/**
	 * Styles the dialog window once the view exists: full-screen, transparent, centered, keyboard
	 * hidden, closable by back but not by an outside tap. Every getDialog result is checked, so
	 * using this fragment without a dialog throws NullPointerException here.
	 */
	@Override
	public final void onViewCreated(View view, Bundle savedInstanceState)
	{
		Intrinsics.checkNotNullParameter(view, "view");

		Dialog dialog = getDialog();
		Intrinsics.checkNotNull(dialog);
		Window window = dialog.getWindow();

		Intrinsics.checkNotNull(window);

		// This mode is later replaced by the hidden state below; the later call wins.
		window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		Dialog dialog2 = getDialog();
		Intrinsics.checkNotNull(dialog2);
		dialog2.setCancelable(true);
		Dialog dialog3 = getDialog();
		Intrinsics.checkNotNull(dialog3);
		Window window2 = dialog3.getWindow();
		Intrinsics.checkNotNull(window2);
		// MATCH_PARENT in both directions, so the window fills the screen.
		window2.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		Dialog dialog4 = getDialog();
		Intrinsics.checkNotNull(dialog4);
		Window window3 = dialog4.getWindow();
		Intrinsics.checkNotNull(window3);
		// A transparent window background replaces the default dialog background, leaving only the
		// inflated layout drawn.
		window3.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		Dialog dialog5 = getDialog();
		Intrinsics.checkNotNull(dialog5);
		Window window4 = dialog5.getWindow();
		Intrinsics.checkNotNull(window4);
		window4.setGravity(Gravity.CENTER);
		Dialog dialog6 = getDialog();
		Intrinsics.checkNotNull(dialog6);
		Window window5 = dialog6.getWindow();
		Intrinsics.checkNotNull(window5);
		window5.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		Dialog dialog7 = getDialog();
		Intrinsics.checkNotNull(dialog7);
		// Outside taps no longer close the dialog, while the back key still cancels it through
		// setCancelable(true) above.
		dialog7.setCanceledOnTouchOutside(false);
	}

	/**
	 * Redraws the status in three steps. First it shows the notification row only on API 33 or
	 * later. Then it sets the storage status text, icon and tint, and finally the notification
	 * status. Each binding read throws if onCreateView has not run. Example on API 28 with storage
	 * denied: the notification row is hidden, storage shows not_granted with a red close icon, and
	 * notifications show granted because the API check fails first.
	 */
	public final void refreshPermissionStatus()
	{
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
		{
			PermissionDialogBinding permissionDialogBinding = this.binding;

			if(permissionDialogBinding != null)
			{
				permissionDialogBinding.linNotification.setVisibility(View.VISIBLE);
			}
			else
			{
				Intrinsics.throwUninitializedPropertyAccessException("binding");
				throw null;
			}
		}
		else
		{
			PermissionDialogBinding permissionDialogBinding2 = this.binding;

			if(permissionDialogBinding2 != null)
			{
				permissionDialogBinding2.linNotification.setVisibility(View.GONE);
			}
			else
			{
				Intrinsics.throwUninitializedPropertyAccessException("binding");
				throw null;
			}
		}

		// The storage check below calls requireContext, which throws IllegalStateException on a
		// detached fragment; it is reached only below API 29, thanks to short-circuit evaluation.
		PorterDuff.Mode mode;

		// Storage reads as not granted only below API 29, where downloads need it, when the check
		// is not PERMISSION_GRANTED. From 29 it always reads granted.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && ContextCompat.checkSelfPermission(this.requireContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
		{
			PermissionDialogBinding permissionDialogBinding3 = this.binding;

			if(permissionDialogBinding3 != null)
			{
				permissionDialogBinding3.tvStatusDownload.setText(this.getString(pro.lanreria.android.R.string.not_granted));

				PermissionDialogBinding permissionDialogBinding4 = this.binding;

				if(permissionDialogBinding4 != null)
				{
					permissionDialogBinding4.imgStatusDownloadBack.setImageResource(pro.lanreria.android.R.drawable.ic_baseline_close_24);

					PermissionDialogBinding permissionDialogBinding5 = this.binding;

					if(permissionDialogBinding5 != null)
					{
						int color = App.appContext.getColor(pro.lanreria.android.R.color.red);
						mode = PorterDuff.Mode.SRC_IN;

						// SRC_IN keeps the icon's shape and paints it entirely in the given color;
						// the granted branch uses colorAccent with a tick instead.
						permissionDialogBinding5.imgStatusDownloadBack.setColorFilter(color, mode);
					}
					else
					{
						Intrinsics.throwUninitializedPropertyAccessException("binding");
						throw null;
					}
				}
				else
				{
					Intrinsics.throwUninitializedPropertyAccessException("binding");
					throw null;
				}
			}
			else
			{
				Intrinsics.throwUninitializedPropertyAccessException("binding");
				throw null;
			}
		}
		else
		{
			PermissionDialogBinding permissionDialogBinding6 = this.binding;

			if(permissionDialogBinding6 != null)
			{
				permissionDialogBinding6.tvStatusDownload.setText(this.getString(pro.lanreria.android.R.string.granted));

				PermissionDialogBinding permissionDialogBinding7 = this.binding;

				if(permissionDialogBinding7 != null)
				{
					permissionDialogBinding7.imgStatusDownloadBack.setImageResource(pro.lanreria.android.R.drawable.ic_tick);

					PermissionDialogBinding permissionDialogBinding8 = this.binding;

					if(permissionDialogBinding8 != null)
					{
						int color = App.appContext.getColor(pro.lanreria.android.R.color.colorAccent);
						mode = PorterDuff.Mode.SRC_IN;

						permissionDialogBinding8.imgStatusDownloadBack.setColorFilter(color, mode);
					}
					else
					{

						Intrinsics.throwUninitializedPropertyAccessException("binding");
						throw null;
					}
				}
				else
				{
					Intrinsics.throwUninitializedPropertyAccessException("binding");
					throw null;
				}
			}
			else
			{
				Intrinsics.throwUninitializedPropertyAccessException("binding");
				throw null;
			}
		}

		PorterDuff.Mode mode2;

		// Below API 33 the grant check is skipped and the row reads granted; from 33 the check
		// uses App.appContext, which needs no attached fragment.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && ContextCompat.checkSelfPermission(App.appContext, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED)
		{
			PermissionDialogBinding permissionDialogBinding11 = this.binding;

			if(permissionDialogBinding11 != null)
			{
				permissionDialogBinding11.tvStatusNotification.setText(this.getString(pro.lanreria.android.R.string.not_granted));

				PermissionDialogBinding permissionDialogBinding12 = this.binding;

				if(permissionDialogBinding12 != null)
				{
					permissionDialogBinding12.imgStatusNotification.setImageResource(pro.lanreria.android.R.drawable.ic_baseline_close_24);

					PermissionDialogBinding permissionDialogBinding13 = this.binding;

					if(permissionDialogBinding13 != null)
					{
						int color = App.appContext.getColor(pro.lanreria.android.R.color.red);
						mode2 = PorterDuff.Mode.SRC_IN;

						permissionDialogBinding13.imgStatusNotification.setColorFilter(color, mode2);
						return;
					}
					Intrinsics.throwUninitializedPropertyAccessException("binding");
					throw null;
				}
				Intrinsics.throwUninitializedPropertyAccessException("binding");
				throw null;
			}
			Intrinsics.throwUninitializedPropertyAccessException("binding");
			throw null;
		}
		else
		{
			PermissionDialogBinding permissionDialogBinding14 = this.binding;

			if(permissionDialogBinding14 != null)
			{
				permissionDialogBinding14.tvStatusNotification.setText(this.getString(pro.lanreria.android.R.string.granted));

				PermissionDialogBinding permissionDialogBinding15 = this.binding;

				if(permissionDialogBinding15 != null)
				{
					permissionDialogBinding15.imgStatusNotification.setImageResource(pro.lanreria.android.R.drawable.ic_tick);

					PermissionDialogBinding permissionDialogBinding16 = this.binding;

					if(permissionDialogBinding16 != null)
					{
						int color = App.appContext.getColor(pro.lanreria.android.R.color.colorAccent);
						mode2 = PorterDuff.Mode.SRC_IN;

						permissionDialogBinding16.imgStatusNotification.setColorFilter(color, mode2);
						return;
					}
					Intrinsics.throwUninitializedPropertyAccessException("binding");
					throw null;
				}
				Intrinsics.throwUninitializedPropertyAccessException("binding");
				throw null;
			}
			Intrinsics.throwUninitializedPropertyAccessException("binding");
			throw null;
		}
	}

	/**
	 * super runs first, so the dismissal completes even when the delegate check that follows
	 * throws; a set delegate is not otherwise used here.
	 */
	@Override
	public final void onDismiss(DialogInterface dialogInterface)
	{
		Intrinsics.checkNotNullParameter(dialogInterface, "dialog");
		super.onDismiss(dialogInterface);

		PermissionDelegate permissionDelegate = this.delegate;

		if(permissionDelegate != null)
			return;

		Intrinsics.throwUninitializedPropertyAccessException("delegate");
		throw null;
	}

	/**
	 * Any activity result, whatever its codes or data, redraws the status rows.
	 */
	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		refreshPermissionStatus();
	}

	/**
	 * Looks up each required id in turn, and the first missing one ends the chain with a
	 * NullPointerException naming that id's resource. The dialog must already exist, since its
	 * show listener is set before inflation.
	 */
	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		Intrinsics.checkNotNullParameter(inflater, "inflater");

		Dialog dialog = getDialog();
		Intrinsics.checkNotNull(dialog);

		// The listener is in place before the dialog first shows.
		dialog.setOnShowListener(new DialogShowListener());

		// attachToRoot is false because the fragment attaches the returned root itself.
		View dialogView = inflater.inflate(pro.lanreria.android.R.layout.dialog_permission, container, false);
		Intrinsics.checkNotNullExpressionValue(dialogView, "inflate(...)");

		// id of the view looked up last, named in the error when one is missing
		int id = pro.lanreria.android.R.id.btnHelp;
		MaterialButton btnHelp = (MaterialButton) dialogView.findViewById(pro.lanreria.android.R.id.btnHelp);

		if(btnHelp != null)
		{
			id = pro.lanreria.android.R.id.btnSetting;
			MaterialButton btnSetting = (MaterialButton) dialogView.findViewById(pro.lanreria.android.R.id.btnSetting);

			if(btnSetting != null)
			{
				id = pro.lanreria.android.R.id.imgClose;
				ImageView imgClose = (ImageView) dialogView.findViewById(pro.lanreria.android.R.id.imgClose);

				if(imgClose != null)
				{
					id = pro.lanreria.android.R.id.imgStatusDownloadBack;
					ImageView imgDownloadBack = (ImageView) dialogView.findViewById(pro.lanreria.android.R.id.imgStatusDownloadBack);

					if(imgDownloadBack != null)
					{
						id = pro.lanreria.android.R.id.imgStatusNotification;
						ImageView imgStatusNotification = (ImageView) dialogView.findViewById(pro.lanreria.android.R.id.imgStatusNotification);

						if(imgStatusNotification != null)
						{
							id = pro.lanreria.android.R.id.linDownload;
							LinearLayout linDownload = (LinearLayout) dialogView.findViewById(pro.lanreria.android.R.id.linDownload);

							if(linDownload != null)
							{
								id = pro.lanreria.android.R.id.linNotification;
								LinearLayout linNotification = (LinearLayout) dialogView.findViewById(pro.lanreria.android.R.id.linNotification);

								if(linNotification != null)
								{
									id = pro.lanreria.android.R.id.tvHeader;
									// tvHeader must exist in the layout but is not kept in the
									// binding.
									TextView tvHeader = (TextView) dialogView.findViewById(pro.lanreria.android.R.id.tvHeader);

									if(tvHeader != null)
									{
										id = pro.lanreria.android.R.id.tvStatusDownload;
										TextView tvStatusDownload = (TextView) dialogView.findViewById(pro.lanreria.android.R.id.tvStatusDownload);

										if(tvStatusDownload != null)
										{
											id = pro.lanreria.android.R.id.tvStatusNotification;
											TextView tvStatusNotification = (TextView) dialogView.findViewById(pro.lanreria.android.R.id.tvStatusNotification);

											if(tvStatusNotification != null)
											{
												// The layout root must be a RelativeLayout or this
												// cast throws ClassCastException.
												RelativeLayout relativeLayout = (RelativeLayout) dialogView;
												this.binding = new PermissionDialogBinding(btnHelp, btnSetting, imgClose, imgDownloadBack, imgStatusNotification, linDownload, linNotification, tvStatusDownload, tvStatusNotification);

												// Listener codes follow the views: 0 help, 1
												// settings, 2 download row, 3 close icon, 4
												// notification row; each listener gets this fragment
												// and its code.
												btnHelp.setOnClickListener(new PermissionActionListener(this, 0));

												PermissionDialogBinding permissionDialogBinding2 = this.binding;

												if(permissionDialogBinding2 != null)
												{
													permissionDialogBinding2.btnSetting.setOnClickListener(new PermissionActionListener(this, 1));

													// Below API 29 the download row is made visible;
													// from 29 it keeps the layout's visibility, though
													// its click listener is attached either way.
													if(Build.VERSION.SDK_INT < Build.VERSION_CODES.Q)
													{
														PermissionDialogBinding permissionDialogBinding3 = this.binding;

														if(permissionDialogBinding3 != null)
														{
															permissionDialogBinding3.linDownload.setVisibility(View.VISIBLE);
														}
														else
														{
															Intrinsics.throwUninitializedPropertyAccessException("binding");
															throw null;
														}
													}
													PermissionDialogBinding permissionDialogBinding4 = this.binding;

													if(permissionDialogBinding4 != null)
													{
														permissionDialogBinding4.linDownload.setOnClickListener(new PermissionActionListener(this, 2));

														PermissionDialogBinding permissionDialogBinding5 = this.binding;

														if(permissionDialogBinding5 != null)
														{
															permissionDialogBinding5.imgClose.setOnClickListener(new PermissionActionListener(this, 3));

															PermissionDialogBinding permissionDialogBinding6 = this.binding;

															if(permissionDialogBinding6 != null)
															{
																permissionDialogBinding6.linNotification.setOnClickListener(new PermissionActionListener(this, 4));

																return relativeLayout;
															}

															Intrinsics.throwUninitializedPropertyAccessException("binding");
															throw null;
														}
														else
														{
															Intrinsics.throwUninitializedPropertyAccessException("binding");
															throw null;
														}
													}

													Intrinsics.throwUninitializedPropertyAccessException("binding");
													throw null;
												}

												Intrinsics.throwUninitializedPropertyAccessException("binding");
												throw null;
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}

		// Reached only when a lookup returned null, with id holding that view's id; for example, a
		// missing linDownload gives a message naming the linDownload resource.
		String resourceName = dialogView.getResources().getResourceName(id);

		String message = "Missing required view with ID: " + resourceName;

		throw new NullPointerException(message);
	}

	/**
	 * Any permission result redraws the rows; the request code and grant results are not read, and
	 * the grant state is checked afresh instead.
	 */
	@Override
	public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		Intrinsics.checkNotNullParameter(permissions, "permissions");

		refreshPermissionStatus();
	}

	/**
	 * Redraws on every resume, so grants changed while the fragment was paused show up when it
	 * returns.
	 */
	@Override
	public final void onResume()
	{
		super.onResume();

		refreshPermissionStatus();
	}
}
