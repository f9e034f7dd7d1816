/*
 * Checks that ApiClient turns a publish the forum server refuses into a PublishResult carrying the
 * refusal's status and message. The token comes from logging in to the test server's data
 * directly, not through the app's login screen.
 */
package com.calbedor.club.config;

import com.calbedor.club.AppTest;
import com.calbedor.club.Service.SystemFramework;
import com.calbedor.club.model.PublishResult;

import org.junit.Test;

import forumserver.ForumData;

import static org.junit.Assert.assertEquals;

public class ApiClientTest extends AppTest {

	@Test
	public void aRefusedPublishBecomesTheResultsStatusAndMessage() throws Exception {
		ApiClient api = SystemFramework.getInstance().getApiClient();
		String token = server.data.login("testuser", ForumData.md5("123456"));
		// Club id "1" is refused by the server's data with the message 论坛不存在, and the result is
		// expected to hold status 1 and that exact text.
		PublishResult refused = api.publishTopic(token, api.getSessionId(), "1", "提车作业", "新车到手");
		assertEquals(1, refused.getStatus());
		assertEquals("论坛不存在", refused.getMessage());
	}
}
