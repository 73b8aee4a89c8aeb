import com.seldatix.dqdic.dic.DQBiDic;
import com.seldatix.dqdic.dic.DQSimpleBiDic;
import com.seldatix.dqdic.dic.DicRepo;
import com.seldatix.dqdic.dic.DicUser;

/**
 * Compiles SOURCE into DCD, then uses the dictionary through DicRepo as a DicUser.
 * Run: java -cp target/dqdic-1.0.jar examples/DicExample.java SOURCE DCD KEY VALUE
 */
public class DicExample extends DicUser {

	private String dcdName;

	private DQBiDic dic;

	DicExample(String dcdName) {
		this.dcdName = dcdName;
	}

	protected void registDics() {
		dic = (DQBiDic) DicRepo.getDic(dcdName);
		DicRepo.recordDic(dcdName, this);
	}

	protected void reloadDics() {
		dic = (DQBiDic) DicRepo.getDic(dcdName);
	}

	public static void main(String[] args) {
		if (args.length != 4) {
			System.err.println("usage: SOURCE DCD KEY VALUE");
			return;
		}
		new DQSimpleBiDic().compile(args[0], args[1]);

		DicExample user = new DicExample(args[1]);
		user.registDics();
		System.out.print("values of " + args[2] + ":\n" + user.dic.getValues(args[2].toUpperCase().toCharArray()));
		System.out.print("keys of " + args[3] + ":\n" + user.dic.getKeys(args[3].toCharArray()));

		user.reloadDic(args[1]);
		System.out.print(DicRepo.printStatus());
	}
}
