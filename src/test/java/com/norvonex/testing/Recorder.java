package com.norvonex.testing;

import static org.junit.Assert.assertTrue;

import com.norvonex.moyosdk.listeners.Failure;
import com.norvonex.moyosdk.listeners.FailureType;
import com.norvonex.moyosdk.listeners.MoyoListener;
import com.norvonex.moyosdk.moyodatatypes.MoyoData;

import java.util.ArrayList;
import java.util.List;

/**
 * An SDK line A listener that records what it hears, for the tests.
 */
public class Recorder<T extends MoyoData> extends MoyoListener<T> {
	public final List<T> successes = new ArrayList<>();
	public final List<Failure> failures = new ArrayList<>();

	@Override
	public void onSuccess(T value) {
		successes.add(value);
	}

	@Override
	public void onFailure(Failure reason) {
		failures.add(reason);
	}

	public boolean done() {
		return successes.size() + failures.size() > 0;
	}

	public Recorder<T> await() {
		TestSupport.idleUntil(this::done);
		return this;
	}

	/** Waits for the answer, which must be a success, and returns it. */
	public T ok() {
		await();
		assertTrue(failures.toString(), failures.isEmpty());
		return successes.get(0);
	}

	/** Waits for the answer, which must be a failure, and returns its type. */
	public FailureType failed() {
		await();
		assertTrue(successes.isEmpty());
		return failures.get(0).type;
	}
}
