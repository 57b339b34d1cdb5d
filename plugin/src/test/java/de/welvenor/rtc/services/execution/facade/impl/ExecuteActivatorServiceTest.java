package de.welvenor.rtc.services.execution.facade.impl;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import de.welvenor.rtc.test.RunningHost;

class ExecuteActivatorServiceTest {

	static final String SERVICE = "de.welvenor.rtc.common.execution.facade.IExecuteActivatorService";

	@BeforeAll
	static void publish() throws Exception {
		RunningHost.reset();
		byte[] xml;
		try (InputStream in = RunningHost.class.getResourceAsStream("/hoststub/sample-workflow.xml")) {
			xml = in.readAllBytes();
		}
		String r = RunningHost.post("de.welvenor.rtc.common.stagesimport.facade.IStagesService", "project=Sample%20Project&version=1", "application/xml", xml);
		System.out.println("PUBLISH " + r);
	}

	@Test
	void explore() throws Exception {
		String body = "<restActivationRequest><activatorId>9c6d24a9-4852-4bad-9277-0ff37f1bd2bc</activatorId><elementId>5b6eaf93-5601-40b2-a283-5b1dc6160dab</elementId><username>bob</username><title>T1</title></restActivationRequest>";
		System.out.println("ACT " + RunningHost.post(SERVICE, "project=Sample%20Project", "application/xml", body.getBytes(StandardCharsets.UTF_8)));
		body = "<restActivationRequest><activatorId>9c6d24a9-4852-4bad-9277-0ff37f1bd2bc</activatorId><elementId>5c3405b3-939f-4b46-a0bb-3bf031fa5e8d</elementId><username>bob</username><title>T1</title></restActivationRequest>";
		System.out.println("ACT2 " + RunningHost.post(SERVICE, "project=Sample%20Project", "application/xml", body.getBytes(StandardCharsets.UTF_8)));
		System.out.println("ACT3 " + RunningHost.post(SERVICE, "project=Sample%20Project", "application/xml", "noxml".getBytes(StandardCharsets.UTF_8)));
	}
}
