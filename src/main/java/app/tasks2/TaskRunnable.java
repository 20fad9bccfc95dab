/*
 * Runs one of many small jobs, chosen by the int type, and takes both arguments from source and
 * target by casting. Types 15 and 17 to 20, plus any unlisted type, decode a tile bitmap off the
 * UI thread. The bitmap is posted back only while the view still maps to the same value. Type 16
 * polls the image cache for a texture. Types 8 to 14 drive task continuations and listener
 * callbacks. Types 0 to 7 set up uploads, logging, the event interceptor and service calls. The
 * constructor that is used fixes the type, so source and target must hold exactly the classes that
 * case casts to, or run throws ClassCastException.
 */
package app.tasks2;

import android.content.ComponentName;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.RemoteException;
import android.view.View;

import com.google.android.gms.internal.ads.sd;
import com.google.android.gms.measurement.internal.AppMeasurementDynamiteService;

import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;

import app.game.AvatarUtils;
import app.game.Avatar;
import app.game.Terrain;
import app.game.ItemType2;
import app.game.TerrainType;
import app.game.Skin;
import app.game.Emblem;
import app.game.TimeUtil;
import app.ui.AvatarListAdapter;
import app.ui.CacheEntry;
import common.ViewBinding;
import app.dialog.DialogHelper;
import display.ApplyBitmapTask;
import drawables.BackgroundResources;
import images.ImageCache;
import images.ImageRequest;
import images.TextureParameter;
import tasks.CancelListener;
import tasks.CompleteListener;
import tasks.ContinuationTask;
import tasks.ExecutionFailure;
import tasks.FailureListener;
import tasks.ListenerEntry;
import tasks.SuccessContinuation;
import tasks.SuccessListener;
import tasks.TaskExecutors;
import tasks.TaskResult;
import time.DefaultClock;
import software.torrozo.nebulous.application.MainActivity;

public final class TaskRunnable implements Runnable
{
	/** Selects which job {@link #run()} performs. */
	public int type;

	/** First argument of the job. */
	public final Object source;

	/** Second argument of the job. */
	public final Object target;

	/**
	 * Builds job 5. When run, it adds runnable to the uploader's pending list on the worker thread
	 * and then processes that list.
	 */
	public TaskRunnable(UploadManager uploader, Runnable runnable)
	{
		this.type = 5;
		this.source = uploader;
		this.target = runnable;
	}

	@Override
	public final void run()
	{
		int taskType = this.type;
		switch(taskType)
		{
		// Avatar tile. The first avatarByView check skips decoding if the view has been rebound to
		// another avatar. The second check, after decoding, stops a slow decode from posting a
		// stale bitmap onto a recycled view.
		case 15:
			ViewBinding avatarTile = (ViewBinding)this.source;
			View tvTile = (View)avatarTile.view;
			Avatar avatar = (Avatar)avatarTile.value;

			AvatarListAdapter alaRef = (AvatarListAdapter)this.target;
			if(alaRef.avatarByView.get(tvTile) == avatar)
			{
				Bitmap bitmap = null;
				// Special avatars shown while a selection index is set get a background picked by
				// type ordinal modulo 6, unless they are in excludedAvatars. For example, ordinal
				// 8 gives index ((8 % 6) + 1) - 1 = 2.
				if(AvatarUtils.selectedIndex >= 0 && AvatarUtils.specialAvatars.contains(avatar))
				{
					if(!alaRef.excludedAvatars.contains(avatar))
						bitmap = BitmapFactory.decodeResource(alaRef.activity.getResources(), BackgroundResources.avatarBackgrounds[((avatar.type.ordinal() % 6) + 1) - 1], MainActivity.defaultOptions);
					else
						bitmap = BitmapFactory.decodeResource(alaRef.activity.getResources(), BackgroundResources.getAvatarResource(avatar.type), MainActivity.alternateOptions);
				}
				else
					bitmap = BitmapFactory.decodeResource(alaRef.activity.getResources(), BackgroundResources.getAvatarResource(avatar.type), MainActivity.alternateOptions);

				if(bitmap != null)
				{
					if(alaRef.avatarByView.get(tvTile) == avatar)
					{
						alaRef.activity.runOnUiThread(new ApplyBitmapTask(this, tvTile, avatar, bitmap, 2));
					}
				}
			}
			break;
		case 16:
			// startMillis is nanoTime converted to milliseconds, so the limit in ce.timestamp is
			// read as milliseconds. For example, a timestamp of 500 stops waiting once more than
			// 500 ms have passed, after about five or six 100 ms sleeps.
			long nanoTime = System.nanoTime();
			byte[] emptyBytes = TimeUtil.emptyBytes;
			long startMillis = nanoTime / 1000000L;
			while(true)
			{
				ImageCache avatarCache = AvatarListAdapter.imageCache;
				CacheEntry ce = (CacheEntry)this.source;
				ImageRequest request = avatarCache.getRequest(ce.owner.source.key, true);
				boolean loaded = request != null && request.state == 3;
				AvatarListAdapter adapter = (AvatarListAdapter)this.target;
				// wait until the image is loaded or the entry's time limit has passed
				if(loaded || System.nanoTime() / 1000000L - startMillis > ce.timestamp)
				{
					Bitmap bitmap;
					// Once ready, the bitmap is fetched again every 100 ms until it is non-null.
					// The loop returns early if the view now maps to no texture or to a different
					// one, so a recycled view abandons the load.
					for(bitmap = AvatarListAdapter.imageCache.getBitmap(ce.owner.source.key, null); bitmap == null; bitmap = AvatarListAdapter.imageCache.getBitmap(ce.owner.source.key, null))
					{
						try
						{
							Thread.sleep(100L);
							TextureParameter current = (TextureParameter)adapter.textureByView.get(ce.view);
							if(current == null)
								return;
							if(!current.equals(ce.owner))
								return;
						}
						catch(InterruptedException e)
						{
						}
					}

					// The bitmap is stored on the entry's shared source object before a follow-up
					// job carrying this runnable is posted to the UI thread.
					ce.owner.source.bitmap = bitmap;
					adapter.activity.runOnUiThread(new androidx.activity.b_2(18, this));
					return;
				}
				try
				{
					// Not ready yet: after sleeping, polling continues only while the view still
					// maps to the same texture. A null or different texture falls through to
					// return, while an interrupt restarts the loop without that check.
					Thread.sleep(100L);
					TextureParameter current = (TextureParameter)adapter.textureByView.get(ce.view);
					if(current != null && current.equals(ce.owner))
						continue;
				}
				catch(InterruptedException e)
				{
					continue;
				}
				return;
			}

		// Terrain tiles follow the same two-step staleness check, keyed in terrainByView and
		// decoded with defaultOptions.
		case 17:
			avatarTile = (ViewBinding)this.source;
			tvTile = (View)avatarTile.view;
			Terrain terrain = (Terrain)avatarTile.value;

			alaRef = (AvatarListAdapter)this.target;
			if(alaRef.terrainByView.get(tvTile) == terrain)
			{
				final Bitmap bitmap = BitmapFactory.decodeResource(alaRef.activity.getResources(), BackgroundResources.getTerrainResource(terrain), MainActivity.defaultOptions);
				if(bitmap != null)
				{
					if(alaRef.terrainByView.get(tvTile) == terrain)
					{
						alaRef.activity.runOnUiThread(new ApplyBitmapTask(this, tvTile, terrain, bitmap, 3));
					}
				}
			}
			break;

		// Item tiles, checked against itemByView and decoded with alternateOptions.
		case 18:
			avatarTile = (ViewBinding)this.source;
			tvTile = (View)avatarTile.view;
			ItemType2 item = (ItemType2)avatarTile.value;

			alaRef = (AvatarListAdapter)this.target;
			if(alaRef.itemByView.get(tvTile) == item)
			{
				final Bitmap bitmap = BitmapFactory.decodeResource(alaRef.activity.getResources(), BackgroundResources.getItemResource(item), MainActivity.alternateOptions);
				if(bitmap != null)
				{
					if(alaRef.itemByView.get(tvTile) == item)
					{
						alaRef.activity.runOnUiThread(new ApplyBitmapTask(this, tvTile, item, bitmap, 4));
					}
				}
			}
			break;

		// Terrain-type tiles, checked against terrainTypeByView and decoded with alternateOptions.
		case 19:
			avatarTile = (ViewBinding)this.source;
			tvTile = (View)avatarTile.view;
			TerrainType terrainType = (TerrainType)avatarTile.value;

			alaRef = (AvatarListAdapter)this.target;
			if(alaRef.terrainTypeByView.get(tvTile) == terrainType)
			{
				final Bitmap bitmap = BitmapFactory.decodeResource(alaRef.activity.getResources(), BackgroundResources.getTerrainTypeResource(terrainType), MainActivity.alternateOptions);
				if(bitmap != null)
				{
					if(alaRef.terrainTypeByView.get(tvTile) == terrainType)
					{
						alaRef.activity.runOnUiThread(new ApplyBitmapTask(this, tvTile, terrainType, bitmap, 5));
					}
				}
			}
			break;

		// Skin tiles, checked against skinByView and decoded with defaultOptions.
		case 20:
			avatarTile = (ViewBinding)this.source;
			tvTile = (View)avatarTile.view;
			Skin skin = (Skin)avatarTile.value;

			alaRef = (AvatarListAdapter)this.target;
			if(alaRef.skinByView.get(tvTile) == skin)
			{
				final Bitmap bitmap = BitmapFactory.decodeResource(alaRef.activity.getResources(), BackgroundResources.getSkinResource(skin), MainActivity.defaultOptions);
				if(bitmap != null)
				{
					if(alaRef.skinByView.get(tvTile) == skin)
					{
						alaRef.activity.runOnUiThread(new ApplyBitmapTask(this, tvTile, skin, bitmap, 6));
					}
				}
			}
			break;


		// Runs the Callable and completes the TaskResult with its value or error. Errors and other
		// non-Exception throwables are wrapped in a RuntimeException before they are stored.
		case 14:
			TaskResult task = (TaskResult)this.source;
			try
			{
				task.setValue(((Callable<?>)this.target).call());
			}
			catch (Exception e)
			{
				task.setError(e);
			}
			catch (Throwable throwable)
			{
				task.setError(new RuntimeException(throwable));
			}
			break;

		// Applies a SuccessContinuation to the source task's value. The entry is then registered
		// as success, failure and cancel listener on the task the continuation returns, so that
		// task's outcome flows back to the entry.
		case 13:
			ListenerEntry entry = (ListenerEntry)this.target;
			TaskResult chained;
			try
			{
				chained = ((SuccessContinuation)entry.subject).then(((TaskResult)this.source).getValue());
			}
			catch (ExecutionFailure failure)
			{
				if (failure.getCause() instanceof Exception)
				{
					entry.onFailure((Exception)failure.getCause());
				}
				else
				{
					entry.onFailure(failure);
				}
				return;
			}
			catch (CancellationException canceled)
			{
				entry.onCanceled();
				return;
			}
			catch (Exception ex)
			{
				entry.onFailure(ex);
				return;
			}
			// A continuation that returns null is reported as a NullPointerException failure and
			// nothing is chained.
			if(chained == null)
			{
				entry.onFailure(new NullPointerException("Continuation returned null"));
				return;
			}
			chained.addSuccessListener(TaskExecutors.direct, entry);
			chained.addFailureListener(TaskExecutors.direct, entry);
			// The cancel listener is added straight to listenerQueue, and flushIfComplete runs
			// only after all three registrations are in place.
			chained.listenerQueue.add(new ListenerEntry(TaskExecutors.direct, (CancelListener)entry));
			chained.flushIfComplete();
			return;

		case 12:
			notifySuccess();
			break;

		case 11:
			notifyFailure();
			break;

		// Completion callback under the same lock on the entry's subject as jobs 11 and 12. It
		// receives the whole source task rather than its value or error, and a null listener is
		// skipped.
		case 10:
			synchronized(((ListenerEntry)this.target).subject)
			{
				Object listener = ((ListenerEntry)this.target).listener;
				if(listener != null)
					((CompleteListener)listener).onComplete((TaskResult)this.source);
				break;
			}

		// Like job 13 but for a ContinuationTask. The continuation receives the source task
		// itself, thrown errors go to continuationTask.result, and the returned task is chained
		// back with continuationTask as its listener.
		case 9:
			ContinuationTask continuationTask = (ContinuationTask)this.target;
			TaskResult continued;
			try
			{
				continued = (TaskResult)continuationTask.continuation.then((TaskResult)this.source);
			}
			catch (ExecutionFailure failure)
			{
				if (failure.getCause() instanceof Exception)
				{
					continuationTask.result.setError((Exception)failure.getCause());
				}
				else
				{
					continuationTask.result.setError(failure);
				}
				return;
			}
			catch (Exception ex)
			{
				continuationTask.result.setError(ex);
				return;
			}
			if(continued == null)
			{
				continuationTask.onFailure(new NullPointerException("Continuation returned null"));
				return;
			}
			continued.addSuccessListener(TaskExecutors.direct, continuationTask);
			continued.addFailureListener(TaskExecutors.direct, continuationTask);
			continued.listenerQueue.add(new ListenerEntry(TaskExecutors.direct, (CancelListener)continuationTask));
			continued.flushIfComplete();
			return;

		// Runs the continuation on the completed task and stores its return value in
		// pendingTask.result. A canceled source cancels the result without calling the
		// continuation at all.
		case 8:
			ContinuationTask pendingTask = (ContinuationTask)this.target;
			TaskResult completed = (TaskResult)this.source;

			if (completed.canceled)
			{
				pendingTask.result.cancel();
				return;
			}

			Object value;
			try
			{
				value = pendingTask.continuation.then(completed);
			}
			catch(ExecutionFailure failure)
			{
				if(failure.getCause() instanceof Exception)
					pendingTask.result.setError((Exception)failure.getCause());
				else
					pendingTask.result.setError(failure);
				return;
			}
			catch(Exception ex)
			{
				pendingTask.result.setError(ex);
				return;
			}
			pendingTask.result.setValue(value);
			break;

		// Installs or clears the event interceptor after the thread and readiness checks. A
		// different non-null interceptor fails checkState while another is already set; null, or
		// the interceptor already installed, passes.
		case 7:
			EventLogger eventLogger = ((AppMeasurementDynamiteService)this.target).r.eventLogger;
			AppRuntime.verifyComponent(eventLogger);
			ViewBinding interceptor = (ViewBinding)this.source;
			eventLogger.checkThread();
			eventLogger.checkReady();
			if(interceptor != null)
			{
				ViewBinding current = eventLogger.eventInterceptor;
				if(interceptor != current)
					support.Util.checkState("EventInterceptor already set.", current == null);
			}
			eventLogger.eventInterceptor = interceptor;
			break;

		// Builds the upload components on the worker thread in a fixed order: network status,
		// local store, the configuration's registry, timer, config cache, event store, upload
		// worker and upload state. Each component is initialized before it is stored on the
		// manager.
		case 6:
			UploadManager manager = (UploadManager)this.target;
			manager.getWorker().checkThread();
			manager.networkStatus = new NetworkStatus(manager);
			LocalStore localStore = new LocalStore(manager);
			localStore.initialize();
			manager.localStore = localStore;
			Configuration configuration = manager.getConfiguration();
			Registry registry = manager.registry;
			// registry must be non-null before it is handed to the configuration.
			support.Util.checkNotNull(registry);
			configuration.registry = registry;
			UploadTimer uploadTimer = new UploadTimer(manager);
			uploadTimer.initialize();
			manager.uploadTimer = uploadTimer;
			ConfigCache configCache = new ConfigCache(manager);
			configCache.initialize();
			manager.configCache = configCache;
			EventStore eventStore = new EventStore(manager, 1);
			eventStore.initialize();
			manager.eventStore = eventStore;
			UploadWorker uploadWorker = new UploadWorker(manager);
			uploadWorker.initialize();
			manager.uploadWorker = uploadWorker;
			manager.uploadState = new UploadState(manager);
			// A mismatch between initializedComponents and totalComponents is only logged;
			// initialized is still set to true afterwards.
			if(manager.initializedComponents != manager.totalComponents)
			{
				MeasurementLog log = manager.getLog();
				Integer initialized = manager.initializedComponents;
				Integer total = manager.totalComponents;
				log.error.logWithArgs(initialized, total, "Not all upload components initialized");
			}
			manager.initialized = true;
			manager.getWorker().checkThread();
			LocalStore store = manager.localStore;
			UploadManager.requireReady(store);
			store.prepare();
			// When firstStartTime reads 0 it is filled with System.currentTimeMillis() before
			// startUploads; a non-zero value is kept as it is.
			if(manager.uploadTimer.firstStartTime.a() == 0L)
			{
				sd firstStartTime = manager.uploadTimer.firstStartTime;
				((DefaultClock)manager.getClock()).getClass();
				firstStartTime.d(System.currentTimeMillis());
			}
			manager.startUploads();
			break;

		// pendingTasks is created the first time it is needed, and the list is processed right
		// after each addition.
		case 5:
			UploadManager uploader = (UploadManager)this.source;
			uploader.checkReady();
			Runnable runnable = (Runnable)this.target;
			uploader.getWorker().checkThread();
			if(uploader.pendingTasks == null)
				uploader.pendingTasks = new ArrayList<Runnable>();
			uploader.pendingTasks.add(runnable);
			uploader.processPendingTasks();
			break;

		case 4:
			ServiceConnectionHandler handler = (ServiceConnectionHandler)this.target;
			ComponentName componentName = (ComponentName)this.source;
			ServiceClient.handleServiceComponent(handler.client, componentName);
			break;

		// Sends the current screen to the bound service. A null screen sends id 0 with a null name
		// and class. With no service bound, the job only logs; a RemoteException is logged and
		// afterSend is skipped.
		case 3:
			ServiceClient client = (ServiceClient)this.target;
			ScreenInfo screen = (ScreenInfo)this.source;
			final GamePreset service = client.service;
			if(service == null)
			{
				AppRuntime runtime = (AppRuntime)client.runtime;
				AppRuntime.verifyInitialized(runtime.log);
				runtime.log.error.logMessage("Failed to send current screen to service");
			}
			else
			{
				try
				{
					if(screen == null)
					{
						final AppRuntime runtime = (AppRuntime)client.runtime;
						service.sendCurrentScreen(0L, null, null, runtime.context.getPackageName());
					}
					else
					{
						final AppRuntime runtime = (AppRuntime)client.runtime;
						service.sendCurrentScreen(screen.screenId, screen.screenName, screen.screenClass, runtime.context.getPackageName());
					}

					client.afterSend();
				}
				catch (RemoteException e)
				{
					AppRuntime runtime = (AppRuntime)client.runtime;
					AppRuntime.verifyInitialized(runtime.log);
					runtime.log.error.logWithArg(e, "Failed to send current screen to the service");
				}
			}
			break;

		case 2:
			((EventLogger)this.target).updateFlag((Boolean)this.source, true);
			break;

		// Stores the new id on the category and resets the category only when an earlier non-null
		// id differs. For example, "a" then "b" resets, null then "a" does not, and "a" then "a"
		// does not.
		case 1:
			String string = (String)this.target;
			EventLogger logger = ((EventLogger)this.source);

			Category category = ((AppRuntime)logger.runtime).getCategory();
			boolean changed = category.storedId != null && !category.storedId.equals(string);
			category.storedId = string;
			if(changed)
				((AppRuntime)logger.runtime).getCategory().reset();

			break;

		// A record whose property value is null removes the property; any other record sets it.
		// Both paths need a non-null appId and do nothing when getMetadata returns null.
		case 0:
			UploaderOwner owner = (UploaderOwner)this.target;
			UserPropertyRecord record = (UserPropertyRecord)this.source;
			owner.uploader.checkReady();
			final UploadManager activeManager = owner.uploader;

			if(record.property.getValue() == null)
			{
				// getClass() here only forces a NullPointerException if the uploader is null.
				activeManager.getClass();
				String appId = record.appId;
				support.Util.checkNotNull(appId);
				final UserAttributeParcel metadata = activeManager.getMetadata(appId);
				if (metadata != null)
				{
					activeManager.removeProperty(record, metadata);
				}
			}
			else
			{
				activeManager.getClass();
				String appId = record.appId;
				support.Util.checkNotNull(appId);
				final UserAttributeParcel metadata = activeManager.getMetadata(appId);
				if (metadata != null)
				{
					activeManager.setProperty(record, metadata);
				}
			}
			break;

		// Type 21 and any other unlisted type: emblem tiles. A null emblem returns at once.
		// Matching uses equals rather than the identity checks of the other tile cases.
		default:
			ViewBinding binding = (ViewBinding)this.source;
			tvTile = (View)binding.view;
			Emblem emblem = (Emblem)binding.value;
			if(emblem == null)
				return;

			alaRef = (AvatarListAdapter)this.target;
			if(emblem.equals(alaRef.emblemByView.get(tvTile)))
			{
				final Bitmap bitmap = BitmapFactory.decodeResource(alaRef.activity.getResources(), BackgroundResources.getEmblemResource(emblem), MainActivity.alternateOptions);
				if(bitmap != null)
				{
					if(emblem.equals(alaRef.emblemByView.get(tvTile)))
					{
						alaRef.activity.runOnUiThread(new ApplyBitmapTask(this, emblem, tvTile, bitmap, 7));
					}
				}
			}
			break;
		}
	}

	/**
	 * Delivers the source task's error to the entry's FailureListener while holding the lock on
	 * the entry's subject. A null listener is skipped, and checkNotNull requires the finished task
	 * to carry an error.
	 */
	private final void notifyFailure()
	{
		synchronized (((ListenerEntry)this.target).subject)
		{
			Object listener = ((ListenerEntry)this.target).listener;
			if (listener != null)
			{
				FailureListener failureListener = (FailureListener)listener;
				TaskResult completed = (TaskResult)this.source;
				Exception exception = completed.getError();
				support.Util.checkNotNull(exception);
				failureListener.onFailure(exception);
			}
		}
	}

	/**
	 * Delivers the source task's value to the entry's SuccessListener under the same subject lock;
	 * a null listener is skipped.
	 */
	private final void notifySuccess()
	{
		synchronized (((ListenerEntry)this.target).subject)
		{
			Object listener = ((ListenerEntry)this.target).listener;
			if (listener != null)
			{
				SuccessListener successListener = (SuccessListener)listener;
				Object result = ((TaskResult)this.source).getValue();
				successListener.onSuccess(result);
			}
		}
	}

	// In the constructors below the last argument only picks the job type.

	public TaskRunnable(AvatarListAdapter alaRef, ViewBinding avatarTile)
	{
		this(alaRef, 15, avatarTile);
	}

	public TaskRunnable(AvatarListAdapter alaRef, ViewBinding avatarTile, int unused)
	{
		this(alaRef, 17, avatarTile);
	}

	public TaskRunnable(AvatarListAdapter alaRef, ViewBinding avatarTile, Object unused)
	{
		this(alaRef, 18, avatarTile);
	}

	public TaskRunnable(AvatarListAdapter alaRef, ViewBinding avatarTile, DialogHelper unused)
	{
		this(alaRef, 19, avatarTile);
	}

	public TaskRunnable(AvatarListAdapter alaRef, ViewBinding avatarTile, RoomSlot unused)
	{
		this(alaRef, 20, avatarTile);
	}

	public TaskRunnable(AvatarListAdapter alaRef, ViewBinding avatarTile, Faction other)
	{
		this(alaRef, 21, avatarTile);
	}

	/**
	 * A cache-entry constructor that picks the polling job, 16.
	 */
	public TaskRunnable(AvatarListAdapter alaRef, CacheEntry entry)
	{
		this(alaRef, 16, entry);
	}

	/**
	 * The two general constructors differ only in argument order: (source, target, type) here and
	 * (target, type, source) below.
	 */
	public TaskRunnable(Object source, Object target, int type)
	{ 
		this.type = type;
		this.source = source;
		this.target = target;
	}

	public TaskRunnable(Object target, int type, Object source)
	{ 
		this.type = type;
		this.target = target;
		this.source = source;
	}
}
