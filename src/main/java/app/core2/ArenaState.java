/*
 * Runs one of two store queries for a scheduled event and returns the result. Kind 0 yields a
 * Boolean from query mode 0; any other kind yields the Iterable from query mode 1. Both queries
 * run through the bot's store cast to Executor2.
 */
package app.core2;

import transport.ScheduledEvent;

import store.EventStoreQuery;
import store.Executor2;

import sync.ResultProducer;

public final class ArenaState implements ResultProducer {

  public final int kind;
  public final Bot owner;
  public final ScheduledEvent job;

  @Override
  public Object produce() {
    int kind = this.kind;
    ScheduledEvent job = this.job;
    Bot owner = this.owner;
    Executor2 store;
    // Only 0 is tested, so every nonzero kind, including negative ones, takes the Iterable branch.
    switch (kind) {
      case 0:
        store = (Executor2) owner.store;
        return ((Boolean) store.execute(new EventStoreQuery(store, job, 0))).booleanValue();
      default:
        store = (Executor2) owner.store;
        return ((Iterable) store.execute(new EventStoreQuery(store, job, 1)));
    }
  }

  public ArenaState(Bot bot, ScheduledEvent event, int selection) {
    kind = selection;
    owner = bot;
    job = event;
  }
}
