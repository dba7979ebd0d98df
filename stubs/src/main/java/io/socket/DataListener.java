// Stand-in for the Pomelo client: receives the pushes of one route.
package io.socket;

import java.util.EventListener;

public interface DataListener extends EventListener {
    void receiveData(DataEvent event);
}
