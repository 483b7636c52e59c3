/*
 * Shows the licenses the server reports for a set of tokens and lets the user pick which ones to
 * install on this device. show() builds a fresh screen, fetches license infos asynchronously and
 * fills the form through populate() and createItems(). createItems() also records each row's check
 * box in items. The activate command runs confirmLicenses(), which reads items back, asks for
 * confirmation, requests the chosen group ids for this device and installs each returned record
 * through the LicenseManager. A non-null ticker marks a pending request.
 */
package fendelor.k.store;

import java.util.Collection;

import javax.microedition.ui.Command;
import javax.microedition.ui.CommandListener;
import javax.microedition.ui.Displayable;
import javax.microedition.ui.Form;
import javax.microedition.ui.Item;
import javax.microedition.ui.StringItem;
import javax.microedition.ui.Ticker;

import onyx.android.AndroidPlatform;
import shared.onyx.lang.StringTable;
import shared.onyx.microedition.lcdui.ActivatableItem;
import shared.onyx.microedition.lcdui.CheckBoxItem;
import shared.onyx.microedition.lcdui.ClickItem;
import onyx.microedition.lcdui.ButtonRow;
import shared.onyx.microedition.lcdui.RowCell;
import shared.onyx.service.TokenHelper;
import shared.onyx.service.TokenSource;
import shared.onyx.util.CollectionUtils;
import shared.onyx.util.DynamicArray;
import shared.onyx.util.Logger;
import shared.onyx.util.StringUtil;
import shared.onyx.web.dto.GetLicenseDto;
import shared.onyx.web.dto.LicenseDto;
import shared.onyx.web.dto.WebLicenseInfoDto;
import shared.onyx.web.dto.WebLicenseInfoSearchDto;

import fendelor.apps.common.DeviceId;
import fendelor.license.LicenseFormatter;
import fendelor.license.LicenseManager;
import fendelor.license.LicenseService;
import fendelor.license.NameHolder;
import fendelor.ui.Dialogs;
import fendelor.ui.DisplayManager;

public class LicenseListScreen extends Form
{
	/**
	 * Static, so every screen shares one instance; the listener tells it apart by reference.
	 */
	private final static Command				checkCommand	= new Command(StringTable.activateLicenses, 1, 0);
	/**
	 * One entry per row built by createItems, in form order; confirmLicenses reads the check state
	 * from here, so populate clears it together with the form.
	 */
	private DynamicArray<LicenseItem>			items			= new DynamicArray<>();

	private LicenseListScreen()
	{
		super(StringTable.licensesTitle);
		setTicker(null);
		addCommand(checkCommand);
		addCommand(DisplayManager.backCommand);
		setCommandListener(new CommandListener()
		{
			@Override
			public void commandAction(Command item, Displayable receiver)
			{
				// Any other command, including the back command, leaves the screen.
				if (item == checkCommand)
				{
					confirmLicenses();
				}
				else
				{
					DisplayManager.attachCanvas();
				}
			}
		});
	}

	/**
	 * Collects every checked row into a comma-separated name list and a parallel list of short
	 * group ids, e.g. checked rows A and C give "A, C" and their two ids. With nothing checked it
	 * only logs a hint; otherwise it opens a confirmation dialog and, on the accepted command,
	 * requests and installs the licenses.
	 */
	private void confirmLicenses()
	{
		final StringBuffer buffer = new StringBuffer();
		final DynamicArray groupIds = new DynamicArray();
		for (LicenseItem item : items)
		{
			if ((item.item).isChecked())
			{
				if (buffer.length() > 0)
				{
					buffer.append(", ");
				}

				buffer.append(item.productName);
				groupIds.add(item.info.getGroupIdShort());
			}
		}

		if (buffer.length() != 0)
		{
			LicenseListScreen screen = this;
			Dialogs.showWithButtons(StringTable.confirmTitle, StringUtil.fillPlaceholders(StringTable.confirmLicensesMessage, new String[] { buffer + "" }), new CommandListener()
			{
				@Override
				public void commandAction(Command item, Displayable receiver)
				{
					// The dialog replaced this screen, so it is put back before anything else,
					// whichever command was chosen.
					DisplayManager.getHost().setCurrent(screen);
					if (item == Dialogs.cmdBack)
					{
						try
						{
							String deviceId = getDeviceId();

							boolean requestProtection = AndroidPlatform.instance.requiresProtection();

							// The device id may be null if reading it failed; it is passed on as
							// is.
							GetLicenseDto licenseDto = new GetLicenseDto(deviceId, CollectionUtils.toLongArray(groupIds), requestProtection, "");
							// Cleared again first thing in the result callback.
							setTicker(new Ticker(StringTable.loading));
							LicenseService.instance.loadLicenses(licenseDto, new LicenseService.LicenseDtoCallback()
							{
								@Override
								public void onResult(final Collection<LicenseDto> licenses, final Exception error)
								{
									setTicker(null);
									final StringBuffer accounted = new StringBuffer();
									final StringBuffer errors = new StringBuffer();

									if (licenses != null)
									{
										for (final LicenseDto l : licenses)
										{
											// Fallback name for the log and error line if
											// productNameFor throws.
											String productName = l.getLicenseInfo().getContentId();
											try
											{
												productName = productNameFor(l.getLicenseInfo());

												// A non-empty server error for this entry goes into
												// the same catch as an install failure, so it lands
												// in the error list instead of the success list.
												if (l.errorInfo != null && l.errorInfo.length() != 0)
												{
													throw new Exception(l.errorInfo);
												}

												// The license arrives hex-encoded; the decoded
												// record is what the manager installs, and a null
												// result from installLicense counts as failure.
												final byte[] record = StringUtil.hexToBytes(l.license);

												NameHolder license = new NameHolder();
												if (LicenseManager.getInstance().installLicense(record, license) == null)
												{
													throw new Exception("Failed!");
												}

												if (accounted.length() > 0)
												{
													accounted.append("\n");
												}
												accounted.append(productName);
											}
											catch (Exception e)
											{
												Logger.logErrorWithCause("add license \"" + productName + "\"", e);
												if (errors.length() > 0)
												{
													errors.append("\n");
												}
												errors.append(productName + " - " + e.getMessage());
											}
										}

										// Example: A installs and B fails with message m gives the
										// added message, a newline and A, then a blank line, the
										// errors header with a colon and B - m.
										String errorinfo = errors.length() > 0 ? "\n\n" + StringTable.errors + ":\n" + errors : "";
										// The summary appears only when a list came back; a
										// transport error is reported separately below, so both
										// can happen for one response.
										Dialogs.showAlert(StringTable.resultTitle, StringTable.licensesAddedMessage + "\n" + accounted + errorinfo);
									}
									if (error != null)
									{
										Logger.reportError(error.getMessage(), error);
									}
								}
							});
						}
						catch (Exception e)
						{
							Logger.reportError(e.getMessage(), e);
						}
					}
				}
			});
		}
		else
		{
			Logger.logHint(StringTable.noLicenseSelected);
		}
	}

	/**
	 * Does nothing for null tokens. Each call builds a new screen and shows it at once with a
	 * loading ticker, so the retry path replaces the previous screen.
	 */
	public static void show(final TokenSource tokens)
	{
		if (tokens != null)
		{
			final LicenseListScreen screen = new LicenseListScreen();
			DisplayManager.getHost().setCurrent(screen);
			screen.setTicker(new Ticker(StringTable.loading));
			final WebLicenseInfoSearchDto lic = new WebLicenseInfoSearchDto(TokenHelper.toStringArray(tokens));

			LicenseService.instance.loadLicenseInfos(lic, new LicenseService.LicenseInfoCallback()
			{
				@Override
				public void onResult(final Collection<WebLicenseInfoDto> licenseInfos, final Exception error)
				{
					// Rows are filled only on a clean result; an error switches to the retry
					// screen, and the ticker is cleared in either case.
					if (licenseInfos != null && error == null)
					{
						screen.populate(licenseInfos);
					}
					if (error != null)
					{
						Logger.logHint(error.getMessage());
						screen.showErrorScreen(tokens);
					}
					screen.setTicker(null);
				}
			});
		}
	}

	/**
	 * Rebuilds the form from scratch; counter counts license infos, not items, so the fallback
	 * text appears only for an empty collection.
	 */
	private void populate(final Collection<WebLicenseInfoDto> llist)
	{
		deleteAll();
		items.clear();
		int counter = 0;
		for (final WebLicenseInfoDto p : llist)
		{
			final Item[] container = createItems(p);
			for (final Item item : container)
			{
				// createItems leaves the caption and help slots null for rows whose binding is
				// valid.
				if (item != null)
				{
					append(item);
				}
			}
			counter++;
		}
		if (counter == 0)
		{
			append(StringTable.noLicensesFound);
		}
	}

	private void showErrorScreen(final TokenSource tokens)
	{
		deleteAll();
		// Retry calls show again, which fetches anew and displays a new screen in place of this
		// one.
		final ActivatableItem error = new ActivatableItem(StringTable.retry)
		{
			@Override
			protected void onActivate()
			{
				show(tokens);
			}
		};
		append(error);
	}

	/**
	 * The content id is a hex string that the catalog decodes and prefix-matches against product
	 * keys; an unknown id gives the literal "No Product".
	 */
	private String productNameFor(final WebLicenseInfoDto info)
	{
		final ProductCatalog prods = ProductCatalog.getInstance();
		final ProductInfo product = prods.findProductByName(info.getContentId());
		return product != null ? product.title : "No Product";
	}

	/**
	 * Returns the id bytes as hex, or null after logging when the id cannot be read.
	 */
	private static String getDeviceId()
	{
		try
		{
			return StringUtil.bytesToHex(DeviceId.getInstance().getIdBytes());
		}
		catch (final Exception e)
		{
			Logger.logErrorWithCause("getDeviceId failed! " + e.getMessage(), e);
		}
		return null;
	}

	/**
	 * Builds up to three items for one license: a row with the check box and an Info button, then,
	 * only when the binding check fails, the reason text and a help link. The row is also
	 * registered in items; the returned array holds nulls for the slots left out.
	 */
	private Item[] createItems(final WebLicenseInfoDto info)
	{
		final StringBuffer reason = new StringBuffer();
		// Fills reason with the explanation when the binding is not valid; the device id is read
		// again for each license.
		final boolean enable = LicenseService.instance.isBindingValid(getDeviceId(), info, reason);
		final String productName = productNameFor(info);

		final ActivatableItem licinfo = new ActivatableItem("Info")
		{
			@Override
			protected void onActivate()
			{
				// a running request is still shown in the ticker
				if (LicenseListScreen.this.getTicker() != null) return;
				LicenseListScreen.this.setTicker(new Ticker(StringTable.loading));
				// Asks for this one group id only; onItemInfo shows the first returned info.
				final WebLicenseInfoSearchDto lic = new WebLicenseInfoSearchDto(new long[] { info.getGroupIdShort() });

				LicenseService.instance.loadLicenseInfos(lic, new LicenseService.LicenseInfoCallback()
				{
					@Override
					public void onResult(final Collection<WebLicenseInfoDto> licenseInfos, final Exception error)
					{
						onItemInfo(productName, licenseInfos, error);
					}
				});
			}
		};

		final CheckBoxItem text = new CheckBoxItem(productName);
		text.data = info;
		// Rows with a valid binding start checked, so by default everything installable is
		// selected.
		text.setChecked(true);
		ClickItem goto_binding = null;
		StringItem licCaption;
		if (enable == false)
		{
			text.setChecked(false);
			text.setEnabled(false);
			licCaption = new StringItem(null, reason.toString());
			licCaption.c(-32768);
			goto_binding = new ClickItem(StringTable.licenseSystemHelp).setCaption("http://wiki.example/wiki/index.php/Erkl%C3%A4rung_des_Lizenzsystem");
			goto_binding.c(-32768);
		}
		else
		{
			licCaption = null;
		}

		final ButtonRow container = new ButtonRow(new RowCell[] { new RowCell(text, 99), new RowCell(licinfo, 1) });
		items.add(new LicenseItem(text, productName, info));
		return new Item[] { container, licCaption, goto_binding };
	}

	/**
	 * Clears the ticker set by the Info button, then logs the error or shows the summary of the
	 * first info returned.
	 */
	private void onItemInfo(final String productName, final Collection<WebLicenseInfoDto> licenseInfos, final Exception error)
	{
		setTicker(null);
		if (error != null)
		{
			Logger.logHint(error.getMessage());
		}
		else
		{
			WebLicenseInfoDto license = licenseInfos.iterator().next();
			Dialogs.showAlert(productName, LicenseFormatter.summaryText(license).toString());
		}
	}

	/**
	 * Ties a row's check box to the product name and license info that confirmLicenses needs once
	 * the box is checked.
	 */
	private static class LicenseItem
	{
		public CheckBoxItem		item;
		public String			productName;
		public WebLicenseInfoDto	info;

		public LicenseItem(final CheckBoxItem item, final String productName, final WebLicenseInfoDto info)
		{
			super();
			this.item = item;
			this.productName = productName;
			this.info = info;
		}
	}
}
