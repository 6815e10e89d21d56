package jp.brisarex.unitcontainer;

import jp.brisarex.UnitBaseCtrl;

/**
 * UNITのコンテナ
 *
 */
public abstract class UnitContainer extends UnitBaseCtrl implements UnitContainerImpl {


}
