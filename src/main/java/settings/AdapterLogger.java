package settings;

import adapters.AdRegistry;
import adapters.AdapterInfo;

import java.util.Map;
import java.util.logging.Level;

public final class AdapterLogger
{
    /**
     * Walks every entry in the registry's status map and formats its name, description and
     * latency.
     */
    public static void logAdapters(AdRegistry registry)
    {
        Map<String, AdapterInfo> statusMap = registry.getAdapterStatusMap();
        Level level = Level.INFO;

        for (Map.Entry<String, AdapterInfo> adapterStatusMap : statusMap.entrySet())
        {
            String adapterClass = adapterStatusMap.getKey();
            AdapterInfo status = adapterStatusMap.getValue();
            Level statusLevel = Level.INFO;
            String.format("Adapter name: %s, Description: %s, Latency: %d", adapterClass, status.getDescription(), status.getLatency());
        }
    }
}
