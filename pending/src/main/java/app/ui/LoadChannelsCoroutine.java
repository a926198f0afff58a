package app.ui;

import app.webshare.WebshareUtils;
import eu.belvavo.app.GuideActivity;

/**
 * Background step that loads EPG data for the activity's channelData.epgUrls. The list is read
 * when the step runs, not when it is created.
 */
public final class LoadChannelsCoroutine extends A1.i implements F1.p_2 {
	public final GuideActivity activity;

	public LoadChannelsCoroutine(GuideActivity activity, y1.d_2 continuation) {
		super(continuation);
        this.activity = activity;
	}

	@Override
	public final Object f(Object obj, Object obj2) {
		return ((LoadChannelsCoroutine) g((L1.s_2) obj, (y1.d_2) obj2)).i(u1.g_2.c);
	}

	@Override
	public final y1.d_2 g(Object obj, y1.d_2 continuation) {
		return new LoadChannelsCoroutine(activity, continuation);
	}

	@Override
	public final Object i(Object obj) {
		// The incoming result is checked before loading starts.
		WebshareUtils.throwIfFailure(obj);
		EpgRepository repository = EpgRepository.INSTANCE;
		GuideActivity activity = this.activity;
		return EpgRepository.load(activity, activity.channelData.epgUrls);
	}
}
