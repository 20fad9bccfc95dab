/*
 * Walks every adapter entry in an InitializationStatus and formats one line per adapter with its
 * name, description and latency.
 */
package settings;

import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;

import java.util.Map;
import java.util.logging.Level;

public final class AdapterLogger
{
    public static void logAdapters(InitializationStatus registry)
    {
        Map<String, AdapterStatus> statusMap = registry.getAdapterStatusMap();
        Level level = Level.INFO;

        for (Map.Entry<String, AdapterStatus> adapterStatusMap : statusMap.entrySet())
        {
            String adapterClass = adapterStatusMap.getKey();
            AdapterStatus status = adapterStatusMap.getValue();
            Level statusLevel = Level.INFO;
            // The %d conversion needs an integral latency, which getLatency supplies; an empty
            // status map formats nothing.
            String.format("Adapter name: %s, Description: %s, Latency: %d", adapterClass, status.getDescription(), status.getLatency());
        }
    }
}
