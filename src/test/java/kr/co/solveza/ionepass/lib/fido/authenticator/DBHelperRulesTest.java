package kr.co.solveza.ionepass.lib.fido.authenticator;

import static org.junit.Assert.*;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.auth.verify2.PinLockGuard;
import kr.co.solveza.ionepass.lib.fido.authenticator.common.asm.db.ASMDBHelper;
import kr.co.solveza.ionepass.lib.fido.authenticator.common.asm.db.ASMRegisterInfo;
import kr.co.solveza.ionepass.lib.fido.authenticator.common.customer.db.CustomerDBHelper;

@RunWith(RobolectricTestRunner.class)
public class DBHelperRulesTest {
	private final Context ctx = RuntimeEnvironment.getApplication();

	private ASMRegisterInfo reg(int verification, String keyHandle) {
		ASMRegisterInfo info = new ASMRegisterInfo();
		info.setAAID("0071#0001");
		info.setCustomerCd("shop");
		info.setPersonaId("dXNlcg"); // Base64URL("user")
		info.setUserSelectVerification(verification);
		info.setCallerId("caller");
		info.setAppId("app");
		info.setKeyHandle(keyHandle);
		info.setKeyId("kid" + verification);
		return info;
	}

	@Test
	public void oneRegistrationPerVerificationType() {
		ASMDBHelper asm = ASMDBHelper.getInstance(ctx);
		assertTrue(asm.insertRegisterInfo(reg(2, "old")));
		assertTrue(asm.insertRegisterInfo(reg(2, "new")));
		assertTrue(asm.insertRegisterInfo(reg(4, "pin")));
		assertEquals(2, asm.getASMRegisterInfoAll().size());
		assertEquals("new", asm.getASMRegisterInfo("shop", "user", 2).getKeyHandle());
		assertArrayEquals(new String[] { "new", "pin" }, asm.getKeyHandles("0071#0001", "app", "caller", "dXNlcg", "shop"));
		assertTrue(asm.deleteASMRegisterInfo("shop", "user", 2));
		assertNull(asm.getASMRegisterInfo("shop", "user", 2));
		assertEquals("pin", asm.getASMRegisterInfo("shop", "user").getKeyHandle());
	}

	@Test
	public void failCountLocksTheCustomerUntilCleared() {
		assertTrue(CustomerDBHelper.getInstance(ctx).insertCustomer("shop", "user", 2));
		PinLockGuard guard = new PinLockGuard(ctx, "shop", "user");
		for (int i = 1; i <= guard.maxFailCount; i++) {
			assertFalse(guard.isLocked());
			assertEquals(i, PinLockGuard.addFailCount(ctx, "shop", "user"));
		}
		assertTrue(guard.isLocked());
		assertTrue(PinLockGuard.clearFailCount(ctx, "shop", "user"));
		assertFalse(guard.isLocked());
	}
}
