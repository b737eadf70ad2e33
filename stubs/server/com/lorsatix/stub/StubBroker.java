// Stands in for the app's MQTT broker (tcp://service-host.example:1883): embedded HiveMQ CE whose extension
// gives each client id the subscriptions the app never makes itself (its rooms) and publishes the server's frames.
package com.lorsatix.stub;

import com.hivemq.embedded.EmbeddedExtension;
import com.hivemq.embedded.EmbeddedHiveMQ;
import com.hivemq.extension.sdk.api.ExtensionMain;
import com.hivemq.extension.sdk.api.packets.general.Qos;
import com.hivemq.extension.sdk.api.packets.publish.AckReasonCode;
import com.hivemq.extension.sdk.api.parameter.ExtensionStartInput;
import com.hivemq.extension.sdk.api.parameter.ExtensionStartOutput;
import com.hivemq.extension.sdk.api.parameter.ExtensionStopInput;
import com.hivemq.extension.sdk.api.parameter.ExtensionStopOutput;
import com.hivemq.extension.sdk.api.services.Services;
import com.hivemq.extension.sdk.api.services.builder.Builders;
import com.hivemq.extension.sdk.api.services.subscription.TopicSubscription;

import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

final class StubBroker {

	private static volatile boolean started;

	private StubBroker() {
	}

	static void start() throws Exception {
		Path data = Files.createDirectories(Paths.get("target/hivemq/data"));
		Path extensions = Files.createDirectories(Paths.get("target/hivemq/extensions"));
		EmbeddedExtension extension = EmbeddedExtension.builder().withId("stub-rooms").withName("stub-rooms").withVersion("1")
				.withAuthor("stub").withPriority(0).withStartPriority(0).withExtensionMain(new ExtensionMain() {
					@Override
					public void extensionStart(ExtensionStartInput in, ExtensionStartOutput out) {
						// CONNACK waits for this, so a client has its room topics before it hears back.
						Services.initializerRegistry().setClientInitializer((input, context) -> {
							String id = input.getClientInformation().getClientId();
							Set<TopicSubscription> subs = StubServer.topicsOfClient(id).stream().map(StubBroker::subscription).collect(Collectors.toSet());
							if (!subs.isEmpty()) Services.subscriptionStore().addSubscriptions(id, subs).join();
							// An app may publish only to its rooms (a refused publish ends its connection).
							context.addPublishInboundInterceptor((pin, pout) -> {
								Set<String> topics = StubServer.topicsOfClient(id);
								if (!topics.isEmpty() && !topics.contains(pin.getPublishPacket().getTopic()))
									pout.preventPublishDelivery(AckReasonCode.NOT_AUTHORIZED);
							});
						});
					}

					@Override
					public void extensionStop(ExtensionStopInput in, ExtensionStopOutput out) {
					}
				}).build();
		ClassLoader old = Thread.currentThread().getContextClassLoader();
		Thread.currentThread().setContextClassLoader(StubBroker.class.getClassLoader());
		try {
			EmbeddedHiveMQ hive = EmbeddedHiveMQ.builder().withConfigurationFolder(Paths.get("stubs/hivemq")).withDataFolder(data)
					.withExtensionsFolder(extensions).withoutLoggingBootstrap().withEmbeddedExtension(extension).build();
			hive.start().get(60, TimeUnit.SECONDS);
			started = true;
		} finally {
			Thread.currentThread().setContextClassLoader(old);
		}
	}

	private static TopicSubscription subscription(String topic) {
		return Builders.topicSubscription().topicFilter(topic).qos(Qos.AT_LEAST_ONCE).build();
	}

	/** Adds or drops a topic of a client id; one that never connected gets its topics at its first connect. */
	static void subscribe(String clientId, String topic, boolean on) {
		if (on) Services.subscriptionStore().addSubscription(clientId, subscription(topic));
		else Services.subscriptionStore().removeSubscription(clientId, topic);
	}

	/** Ends every client's session (and connection), so a test starts without the queued messages of the ones before. */
	static void dropSessions() {
		if (!started) return;
		Set<String> ids = ConcurrentHashMap.newKeySet();
		Services.clientService().iterateAllClients((context, session) -> ids.add(session.getClientIdentifier())).join();
		for (String id : ids) Services.clientService().invalidateSession(id).join();
	}

	static void publish(String topic, byte[] payload) {
		Services.publishService().publish(Builders.publish().topic(topic).qos(Qos.AT_LEAST_ONCE).payload(ByteBuffer.wrap(payload)).build());
	}
}
