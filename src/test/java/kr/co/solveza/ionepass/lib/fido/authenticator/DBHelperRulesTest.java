package kr.co.solveza.ionepass.lib.fido.authenticator;

import static org.junit.Assert.*;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
	public void failCountRisesAndClears() {
		CustomerDBHelper customers = CustomerDBHelper.getInstance(ctx);
		assertEquals(-1, customers.addCustomerFailCountReturnInt("shop", "user"));
		assertTrue(customers.insertCustomer("shop", "user", 2));
		assertEquals(1, customers.addCustomerFailCountReturnInt("shop", "user"));
		assertEquals(2, customers.addCustomerFailCountReturnInt("shop", "user"));
		assertTrue(customers.getCustomer("shop", "user").getFailDateLong() > 0);
		assertTrue(customers.clearCustomerFailCount("shop", "user"));
		assertEquals(0, customers.getCustomer("shop", "user").getFailCountInt());
	}
}
